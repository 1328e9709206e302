/*
 * Part of the USB reader stand-in: a Robolectric shadow of UsbDeviceConnection (named in
 * robolectric.properties) that hands every bulk transfer to the plugged-in CardReaderStandIn.
 */
package standin;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowReaderConnection extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        CardReaderStandIn reader = CardReaderStandIn.attached();
        // Ignores the timeout; with no reader attached it returns -1, as Android does on failure.
        return reader == null ? -1 : reader.transfer(endpoint.getAddress(), buffer, offset, length);
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        // Never fails here, unlike Android.
        return true;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }
}
