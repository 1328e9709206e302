/*
 * Base for processors that take records singly or in batches, report each outcome to a listener,
 * and pass values gathered after a batch to child processors. A batch runs handleBatch, then
 * collectValues, then each child's processValues, then finish, and only then the success callback.
 * The listener field must be set before any processing call, because both paths call it.
 */
package unnamed;

import com.zalrorel.sc.dp.DataProcessorException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataProcessor implements DataProcessor {

	protected DataStore store;
	protected DataProcessorListener listener;
	protected List<DataProcessor> processors = new ArrayList<DataProcessor>();
	protected String name;

	public AbstractDataProcessor(){
		// Each processor starts with its own empty store, which getValue and putValue reach.
		setStore(new DataStore());
	}

	@Override
	public void processRecord(ReaderConfig record) throws DataProcessorException {

		try{
			this.handleRecord(record);
			// Success is reported only if handleRecord returns normally; on a
			// DataProcessorException the listener hears of it first and the exception is then
			// rethrown.
			listener.onRecordSuccess(this.name, record);
		}catch (DataProcessorException e) {

			listener.onRecordFailure(this.name, record);
			throw e;
		}
	}

	@Override
	public void processList(List<ReaderConfig> list) {

		try{
			this.handleBatch(list);

			Object[] outputValues = collectValues();

			if(!processors.isEmpty()){
				for (DataProcessor processor : processors) {
					processor.processValues(outputValues);
				}
			}
			
			this.finish();

			listener.onBatchSuccess(this.name, list);
		}catch (DataProcessorException e) {
			listener.onBatchFailure(this.name, list);
		}
	}

	@Override
	public void addChild(DataProcessor processor) {
		if(processors == null){
			processors = new ArrayList<DataProcessor>();
		}
		processors.add(processor);
	}

	@Override
	public void processValues(Object... values) {
		// Exceptions are printed and swallowed, so a failing child never interrupts its parent's
		// batch.
		try {
			handleValues(values );

		} catch (DataProcessorException e) {
			e.printStackTrace();
		}
	}

	public abstract void handleRecord(ReaderConfig record) throws DataProcessorException;

	public abstract void handleBatch(List<ReaderConfig> batch) throws DataProcessorException;

	public abstract void handleValues(Object...values ) throws DataProcessorException;

	public abstract Object[] collectValues();

	protected Object getValue(String key){
		return getStore().getValue(key);
	}

	protected void putValue(String key, Object value){
		getStore().putValue(key, value);
	}

	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}

	protected DataStore getStore() {
		return store;
	}

	protected void setStore(DataStore store) {
		this.store = store;
	}
	
	public abstract void finish();

}
