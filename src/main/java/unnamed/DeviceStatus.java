package unnamed;

public class DeviceStatus {
	
	private int statusCode = -1;
	private int statusFlags = 2;

	public DeviceStatus(byte[] data){
		
		if (data == null){
			return;
		}
		
		// Null or short data keeps the defaults -1 and 2. Bytes are read signed.
		if (data.length >= 17){
			// statusCode stored in fourth last byte
			statusCode = data[data.length - 4];
			
			// statusFlags store in third last byte
			statusFlags = data[data.length - 3];
		}
	}
	

	public int getStatusCode(){
		return this.statusCode;
	}
	
	public int getStatusFlags(){
		return this.statusFlags;
	}
}
