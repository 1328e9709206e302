/*
 * String-keyed value map; a missing key reads as null, and a repeated put replaces the value.
 */
package unnamed;

import com.google.common.collect.Maps;

import java.util.Map;

public class DataStore {
	
	private Map<String, Object> values = Maps.newHashMap();
	
	public Object getValue(String key){
		
		return this.values.get(key);
		
	}
	
	public void putValue(String key, Object value){
		this.values.put(key, value);
	}
	
	
	
	

}
