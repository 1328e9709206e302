/*
 * Contract shared by processors: single-record and batch entry points, child chaining for
 * forwarded values, context attachment and a name.
 */
package unnamed;

import android.content.Context;

import com.zalrorel.sc.dp.DataProcessorException;

import java.util.List;

public interface DataProcessor {
	
	void processRecord(ReaderConfig record) throws DataProcessorException;
	void processList(List<ReaderConfig> list);
	void addChild(DataProcessor child);
	void processValues(Object... values);
	void attachContext(Context context);
	String getName();

}
