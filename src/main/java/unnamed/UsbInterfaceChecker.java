/*
 * Tests whether a USB device exposes an interface of one class, CDC data or smart card, by
 * scanning every interface. A null device raises InvalidDeviceException, and a device with no
 * interfaces gives false.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.zalrorel.smartcard.InvalidDeviceException;

public class UsbInterfaceChecker {
	
	public static boolean hasCdcDataInterface(UsbDevice device) throws InvalidDeviceException {

		if (device == null){
			throw new InvalidDeviceException("Device is null");
		}
		
		
		int length = device.getInterfaceCount();
		
		boolean result = false;
		
		if (length > 0 ){
		
			for (int i = 0; i < length; i++){
			
				UsbInterface usbInter = device.getInterface(i);
				
				// The scan does not stop at the first match; the result is true if any interface
				// matches.
				if (usbInter.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA){
	    		
					result = true;
				}
			}
		}
		return result;
	}
	
	public static boolean hasSmartCardInterface(UsbDevice device) throws InvalidDeviceException {
		

		if (device == null){
			throw new InvalidDeviceException("Device is null");
		}
		

		int length = device.getInterfaceCount();
		
		boolean result = false;
		
		if (length > 0 ){
			for (int i = 0; i < length; i++){

				UsbInterface usbInter = device.getInterface(i);

				
				// Same scan as above, but matching the smart card class.
				if (usbInter.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID){
					result = true;

				} 
			}
		}
		return result;
	}
}
