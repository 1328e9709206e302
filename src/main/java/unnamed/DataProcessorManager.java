/*
 * Process-wide holder that builds the enabled processors from a module configuration and passes
 * each record or batch to them in insertion order. init creates the single instance, or rebuilds
 * it when reload is true, and getInstance returns null until init has run. The manager hands
 * itself to each processor's constructor, and its own listener callbacks do nothing.
 */
package unnamed;

import android.content.Context;

import com.zalrorel.sc.dp.DataProcessorException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataProcessorManager implements DataProcessorListener{

	private static DataProcessorManager instance ;

	/**
	 * Keyed by processor name, so a second processor with the same name replaces the first;
	 * iteration follows email, CSV, sync order.
	 */
	private Map<String, DataProcessor> processors = new LinkedHashMap<String, DataProcessor>();

	private DataProcessorManager(ModuleConfig moduleConfig, Context context){

		DataProcessor mailProcessor = null;
		
		if(moduleConfig.isEmailModule()){

			mailProcessor = new EmailDataProcessor(this, context);
			processors.put(mailProcessor.getName(), mailProcessor);

		}
		
		if(moduleConfig.isCsvModule()){

			DataProcessor csvProcessor = new CsvDataProcessor(this, context);
			if(moduleConfig.isEmailModule()){
				// With both modules on, the email processor is registered on its own and also as a
				// child of the CSV processor, so it also receives the CSV output values.
				csvProcessor.addChild(mailProcessor);
			}
			processors.put(csvProcessor.getName(), csvProcessor);

		}
		
		if(moduleConfig.isSyncModule()){

			DataProcessor syncProcessor = new SyncDataProcessor(this, context);
			processors.put(syncProcessor.getName(), syncProcessor);

		}
		
	}

	public void processRecord(ReaderConfig record) throws DataProcessorException{

		for (DataProcessor processor : processors.values()) {
			// A DataProcessorException from one processor ends the loop, so later processors never
			// see that record.
			processor.processRecord(record);
		}

	}

	public void processList(List<ReaderConfig> recordList){

		for (DataProcessor processor : processors.values()) {
			processor.processList(recordList);
		}

	}

	public static void init(ModuleConfig moduleConfig, Context context, boolean reload){
		if(instance == null || reload){
			instance = new DataProcessorManager(moduleConfig, context);
		}
	}

	public static DataProcessorManager getInstance(){
		return instance;
	}

	public void attachContext(Context context){
		for (DataProcessor processor : processors.values()) {

			processor.attachContext(context);
		}
	}

	@Override
	public void onBatchSuccess(String sender, List<ReaderConfig> recordList) {}

	@Override
	public void onRecordSuccess(String sender, ReaderConfig record) {}

	@Override
	public void onBatchFailure(String sender, List<ReaderConfig> recordList) {}

	@Override
	public void onRecordFailure(String sender, ReaderConfig record) {}


}
