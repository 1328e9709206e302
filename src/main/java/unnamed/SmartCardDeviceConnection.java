/*
 * Exchanges bytes with a USB smart card reader over bulk transfers. connect opens the device
 * through UsbManager and picks the CCID-class interface as the control interface and a CDC
 * data-class interface as the data interface, each with its bulk IN and OUT endpoints. transmit
 * and receive go through the control interface and force-claim it on every call. write and read go
 * through the data interface, and read drops a two-byte prefix from each response. connect must
 * succeed before any transfer, because every transfer uses the connection it opens; disconnect
 * releases the interfaces and closes that connection.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.zalrorel.smartcard.CommandException;
import com.zalrorel.smartcard.InvalidDeviceException;

import java.io.IOException;

public class SmartCardDeviceConnection {

	/**
	 * Set by findInterfaces to the last interface whose class is USB_CLASS_CSCID; connect fails if
	 * there is none.
	 */
	private UsbInterfaceHolder controlInterface;

	private Context context;

	/**
	 * read and write need this to be non-null, but connect does not require a data interface.
	 */
	private UsbInterfaceHolder dataInterface;

	private UsbDevice usbDevice;

	private UsbDeviceConnection usbConnection;

	public SmartCardDeviceConnection(Context context) {
		this.context = context;
		this.controlInterface = null;
		this.dataInterface = null;
		this.usbDevice = null;
		this.usbConnection = null;
	}

	public UsbDevice getUsbDevice() {
		return this.usbDevice;
	}

	public UsbInterfaceHolder getDataInterface() {
		return this.dataInterface;
	}

	/**
	 * Reports the packet size of the control interface's bulk IN endpoint, not the data
	 * interface's.
	 */
	public int getMaxPacketSize() {
		return controlInterface.getInEndpoint().getMaxPacketSize() ;
	}

	/**
	 * Reads a response from the data interface, dropping its first two bytes.
	 */
	public int read(byte[] rspApduBuffer, int timeout) throws IOException {

		// A fresh 16384-byte buffer is allocated on each call; one transfer is capped at the
		// smaller of this buffer and the caller's buffer.
		byte[] rspApduRealBuffer = new byte[16384];
		int respApduLength = 0;

		synchronized (this) {
			int byteToRead = Math.min(rspApduBuffer.length, rspApduRealBuffer.length);
			respApduLength = this.usbConnection.bulkTransfer(this.dataInterface.getInEndpoint(), rspApduRealBuffer, byteToRead, timeout);
		}

		// A failed bulkTransfer returns a negative value, which also ends up in this IOException.
		if (respApduLength < 2) {
			throw new IOException("Expected at least 2 bytes");
		}

		// For example, a 10-byte transfer copies bytes 2 to 9 into the caller's buffer and returns
		// 8, while exactly 2 bytes returns 0 and copies nothing. At most rspApduBuffer.length
		// bytes arrive, so the copy always fits.
		respApduLength -= 2;
		if (respApduLength > 0) {
			System.arraycopy(rspApduRealBuffer, 2, rspApduBuffer, 0, respApduLength);
		}

		return respApduLength;
	}

	/**
	 * Writes the command to the data interface in blocks.
	 */
	public int write(byte[] commandApdu, int timeout) throws IOException {
		int offset = 0;
		byte[] buffer = new byte[16384];

		// Sends at most 16384 bytes per bulk transfer and advances by what the device accepted, so
		// a short transfer is continued from the new offset. For example, 20000 bytes go out as
		// 16384 and then 3616. An empty command sends nothing and returns 0.
		while (offset < commandApdu.length) {
			// The lock is held for one block at a time, not for the whole command, so another
			// synchronized read or write can run between blocks.
			synchronized (this) {
				int readCount = Math.min(commandApdu.length - offset, buffer.length);

				byte[] writeBuffer;

				// Only the first block can use commandApdu directly, because bulkTransfer always
				// sends from index 0 of the array it is given.
				if (offset == 0) {
					// make zero-copy for first block
					writeBuffer = commandApdu;
				} else {
					// copy data for all following blocks
					System.arraycopy(commandApdu, offset, buffer, 0, readCount);
					writeBuffer = buffer;
				}

				int transfer = this.usbConnection.bulkTransfer(dataInterface.getOutEndpoint(), writeBuffer, readCount, timeout);

				if (transfer <= 0) {
					throw new IOException("Error writing " + readCount + " bytes at offset " + offset + " length=" + commandApdu.length);
				}

				offset += transfer;
			}
		}

		// On success this equals commandApdu.length, since each transfer is at most the remaining
		// count and the loop ends only when offset reaches the length.
		return offset;
	}

	/**
	 * Receives data from the control interface; returns -1 if it cannot be claimed.
	 */
	public int receive(byte[] data, int timeout) throws CommandException {
		if (this.controlInterface == null) {
			throw new CommandException("Communication (interface, endpoints) not established");
		}
		// to claim/reclaim interface
		int status = -1;
		boolean forceClaim = true;
		// Forcing the claim lets Android detach a kernel driver that holds the interface. status
		// stays -1 if the claim fails; otherwise it is the byte count, or a negative value if
		// bulkTransfer fails.
		if (this.usbConnection.claimInterface(this.controlInterface.getUsbInterface(), forceClaim)) {
			status = this.usbConnection.bulkTransfer(this.controlInterface.getInEndpoint(), data, data.length, timeout);
		}

		return status;
	}

	/**
	 * Sends data to the control interface; returns -1 if it cannot be claimed.
	 */
	public int transmit(byte[] data, int timeout) throws CommandException {
		if (this.controlInterface == null) {
			throw new CommandException("Communication (interface, endpoints) not established");
		}
		// to claim/reclaim interface
		int status = -1;
		boolean forceClaim = true;
		// Same claim rule as receive, sending all of data to the control interface's OUT endpoint.
		if (this.usbConnection.claimInterface(this.controlInterface.getUsbInterface(), forceClaim)) {
			status = this.usbConnection.bulkTransfer(this.controlInterface.getOutEndpoint(), data, data.length, timeout);
		}

		return status;
	}

	public void connect(UsbDevice usbDevice) throws InvalidDeviceException {
		if (usbDevice == null) {
			// device cannot be null
			throw new InvalidDeviceException("Device is null");
		}

		// Stored before the device is opened, so getUsbDevice returns this device even if opening
		// then fails.
		this.usbDevice = usbDevice;

		UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

		// open device
		this.usbConnection = usbManager.openDevice(usbDevice);
		// UsbManager.openDevice returns null, for example, when the app has no permission for the
		// device.
		if (this.usbConnection == null) {
			// couldn't open device
			throw new InvalidDeviceException("Device connection is null");
		}

		findInterfaces(usbDevice);

	}

	private void findInterfaces(UsbDevice usbDevice) throws InvalidDeviceException {
		if (usbDevice != null) {
			int interfaceCount = usbDevice.getInterfaceCount();
			if (interfaceCount <= 0) {
				// device no interface
				throw new InvalidDeviceException("Device with 0 interface");
			}

			// to find comm and data interface
			for (int i = 0; i < interfaceCount; i++) {
				// take usb interface by index
				UsbInterface usbInterface = usbDevice.getInterface(i);

				// look for interface with SmartCardClass
				Log.d("SmartCardDeviceConnection","usbInterface|interfaceClass|"+usbInterface.getInterfaceClass()+"|endPointCount|"+usbInterface.getEndpointCount());
				// A later interface of the same class replaces the earlier holder, so the last
				// match wins.
				if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) {
					// create holder for the usb interface
					controlInterface = new UsbInterfaceHolder(usbInterface);
					// find endpoints
					findEndpoints(usbInterface, this.controlInterface);
				} else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA){
					this.dataInterface = new UsbInterfaceHolder(usbInterface);
					// find endpoints
					findEndpoints(usbInterface, this.dataInterface);
				}
			}

			// Only the control interface is required; a device without a CDC data interface still
			// connects.
			if (controlInterface == null) {
				throw new InvalidDeviceException("Invalid smartcard device");
			}
		}
	}

	private void findEndpoints(UsbInterface usbInterface,UsbInterfaceHolder usbInterfaceHolder) {
		// search in/out endpoint
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endPoint = usbInterface.getEndpoint(i);
			Log.d("SmartCardDeviceConnection","endPoint|type:"+endPoint.getType()+"|direction:"+endPoint.getDirection());

			// Only bulk endpoints are kept; interrupt and isochronous ones are skipped, and a
			// later bulk endpoint of the same direction replaces an earlier one.
			if (endPoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
				continue;
			}
			if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
				usbInterfaceHolder.setInEndpoint(endPoint);
			} else if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				usbInterfaceHolder.setOutEndpoint(endPoint);
			}
		}
	}

	public void disconnect() {
		// release interface
		if (this.controlInterface != null) {
			// Each interface is released only if it was found, and the connection is then closed;
			// the fields keep their old values afterwards.
			this.usbConnection.releaseInterface(this.controlInterface.getUsbInterface());
		}

		if (this.dataInterface != null) {
			this.usbConnection.releaseInterface(this.dataInterface.getUsbInterface());
		}

		// close connection
		if (this.usbConnection != null) {
			this.usbConnection.close();
		}
	}
}
