/*
 * Pairs one USB interface with the bulk IN and OUT endpoints that SmartCardDeviceConnection
 * selects for it. Each endpoint stays null until its setter runs, so an interface without a bulk
 * endpoint in one direction leaves that endpoint null.
 */
package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbInterfaceHolder {
	
	private UsbInterface usbInterface;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;
	
	public UsbInterfaceHolder(UsbInterface usbInterface) {
		this.usbInterface = usbInterface;
	}

	public UsbInterface getUsbInterface() {
		return usbInterface;
	}
	
	public void setInEndpoint(UsbEndpoint inEndpoint) {
		this.inEndpoint = inEndpoint;
	}

	public UsbEndpoint getInEndpoint() {
		return inEndpoint;
	}

	public void setOutEndpoint(UsbEndpoint outEndpoint) {
		this.outEndpoint = outEndpoint;
	}

	public UsbEndpoint getOutEndpoint() {
		return outEndpoint;
	}
}
