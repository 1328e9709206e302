/*
 * Drives a USB smart-card reader: connect opens a SmartCardDeviceConnection, and each command then
 * goes through transceive. transceive writes a frame, reads the reply in packet-sized chunks and
 * returns the payload after a 10-byte header as hex. powerUp and powerDown send complete frames
 * through sendCommand, while sendFrame first wraps a bare card command in that header;
 * MyKadTerminal uses sendFrame for its card commands. connect must come before any command,
 * otherwise the null connection makes each command throw CommandException.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorel.smartcard.CommandException;
import com.zalrorel.smartcard.CommandStatus;
import com.zalrorel.smartcard.InvalidDeviceException;

public class SmartCardTerminal {
    protected Context context;
    /**
     * Replaced on each connect and never set back to null, not even by disconnect.
     */
    protected SmartCardDeviceConnection connection;


    public SmartCardTerminal(Context context) {
        this.context = context;
    }

    public void connect(UsbDevice usbDevice) throws InvalidDeviceException {
        if (usbDevice == null) {
            throw new InvalidDeviceException("Device is null");
        }

        // Each call replaces the connection, and an earlier one is disconnected first.
        disconnect();
        connection = new SmartCardDeviceConnection(context);
        connection.connect(usbDevice);
    }

    public UsbDevice getDevice() throws InvalidDeviceException {
        if (connection == null) {
            throw new InvalidDeviceException("Not connected device");
        }
        return connection.getUsbDevice();
    }

    /**
     * Any non-empty reply counts as OK and an empty payload as CARD_ABSENT; the reply hex is kept
     * as the message either way.
     */
    public CommandResult powerUp() throws CommandException {
        CommandResult commandResult = new CommandResult();

        // A full 10-byte frame whose length bytes 1 to 4 are zero, so it is sent through
        // sendCommand without wrapping.
        final String command = "62000000000000000000";
        Log.d("SmartCardTerminal", "powerUp" + "|" + command);

        String response = sendCommand(command);
        if (!TextUtils.isEmpty(response)) {
            commandResult.setStatus(CommandStatus.OK);
        } else {
            commandResult.setStatus(CommandStatus.CARD_ABSENT);
        }

        commandResult.setMessage(response);

        return commandResult;
    }

    /**
     * Unlike powerUp, this sets no status; only the reply hex is returned as the message.
     */
    public CommandResult powerDown() throws CommandException {
        CommandResult commandResult = new CommandResult();
        final String command = "63000000000000000000";
        Log.d("SmartCardTerminal", "powerDown" + "|" + command);

        String response = sendCommand(command);
        commandResult.setMessage(response);

        return commandResult;
    }

    public String sendFrame(String command) throws CommandException {
        byte[] intermediateWrapper = HexUtil.hexToBytes(command);

        // Header layout: byte 0 is the message type, bytes 1 to 4 hold the payload length low byte
        // first, and bytes 5 to 9 are zero. For example, a 5-byte command gives length bytes 05 00
        // 00 00 and a 15-byte frame.
        byte[] byteWrapper = new byte[10 + intermediateWrapper.length];
        byteWrapper[0] = 111; // PC_to_RDR_XfrBlock
        byteWrapper[1] = (byte) (intermediateWrapper.length & 0xff);
        byteWrapper[2] = (byte) ((intermediateWrapper.length >> 8) & 0xff);
        byteWrapper[3] = (byte) ((intermediateWrapper.length >> 16) & 0xff);
        byteWrapper[4] = (byte) ((intermediateWrapper.length >> 24) & 0xff);
        byteWrapper[5] = 0;
        byteWrapper[6] = 0;
        byteWrapper[7] = 0;
        byteWrapper[8] = 0;
        byteWrapper[9] = 0;

        for (int i = 0; i < intermediateWrapper.length; i++) {
            byteWrapper[10 + i] = intermediateWrapper[i];
        }

        return transceive(byteWrapper);
    }

    protected String transceive(byte[] intermediateWrapper) throws CommandException {
        if (connection == null) {
            throw new CommandException("smartCardDeviceConnection is null");
        }

        int result;

        // Only the transmit is locked; the reads below run outside the lock.
        synchronized(this) {
            result = connection.transmit(intermediateWrapper, 3000);
            Log.d("SmartCardTerminal", "sendCmd" + "|" + "sendLength" + "|" + result);
        }

        if (result < 0) {
            throw new CommandException("No command is send");
        }

        // Chunks of at most one packet are appended to a 1024-byte buffer, and a reply that would
        // overflow it throws instead of being cut.
        byte[] readBytes = new byte[connection.getMaxPacketSize()];
        byte[] byteWrapper = new byte[1024];
        int offset = 0;
        int actualLength = -1;
        // Repeats until the header has arrived and at least actualLength payload bytes follow it;
        // for example, a length of 7 needs offset to reach 17.
        do {
            int readLength = connection.receive(readBytes, 0);
            Log.d("SmartCardTerminal", "sendCmd|readLength:" + readLength);
            if (readLength > 0) {
                if (readLength > readBytes.length || readLength > byteWrapper.length - offset) {
                    throw new CommandException("Response exceeds buffer size");
                }
                System.arraycopy(readBytes, 0, byteWrapper, offset, readLength);
                offset += readLength;
            } else if (readLength == -1) {
                throw new CommandException("No data is read");
            }

            // the payload length is taken from header bytes 1-4, low byte first, once they have
            // arrived
            if (actualLength == -1 && offset > 4) {
                actualLength = (byteWrapper[1] & 0xff) | (byteWrapper[2] & 0xff) << 8
                        | (byteWrapper[3] & 0xff) << 16 | (byteWrapper[4] & 0xff) << 24;
                // A header with zero payload length ends the read at once, while a read of 0 bytes
                // before that just loops again.
                if (actualLength == 0) break;
            }
        } while (actualLength <= 0 || offset - 10 < actualLength);

        if (offset < 10) {
            throw new CommandException("Incomplete response header");
        }

        // Everything past the header is returned, including any bytes a last chunk carried beyond
        // actualLength.
        byte[] response = new byte[offset - 10];
        System.arraycopy(byteWrapper, 10, response, 0, response.length);

        String responseString = HexUtil.bytesToHex(response);
        Log.d("SmartCardTerminal", "sendCmd" + "|" + "response" + "|" + responseString);
        return responseString;
    }

    protected String sendCommand(String command) throws CommandException {
        if (connection == null) {
            throw new CommandException("smartCardDeviceConnection is null");
        }
        Log.d("SmartCardTerminal", "sendCmd" + "|" + "command" + "|" + command);
        return transceive(HexUtil.hexToBytes(command));
    }

    /**
     * Does nothing before the first connect.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
