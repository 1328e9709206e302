/*
 * Callbacks by which a processor reports, under its name, whether a single record or a batch
 * succeeded or failed.
 */
package unnamed;

import java.util.List;

public interface DataProcessorListener {

	// for success/failure call back 
	void onBatchSuccess(String sender, List<ReaderConfig> recordList);
	void onRecordSuccess(String sender, ReaderConfig record);
	
	void onBatchFailure(String sender, List<ReaderConfig> recordList);
	void onRecordFailure(String sender, ReaderConfig record);
	
}
