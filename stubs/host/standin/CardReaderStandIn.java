/*
 * Stand-in for the USB smart-card reader (a device, not to be had here): a CCID reader holding one
 * MyKad built from a card file, with an optional data interface that checks a presented thumbprint
 * against the templates it is sent. ShadowReaderConnection routes the app's bulk transfers here.
 */
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.zalrorel.smartcard.mykad.MYKAD_JPN_DATA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Properties;

import unnamed.HexUtil;

import static org.robolectric.Shadows.shadowOf;

public class CardReaderStandIn {
    private static final int CCID = 1;
    private static final int DATA = 2;
    private static volatile CardReaderStandIn attached;

    private final byte[][] pages = new byte[5][];
    private final boolean cardInserted;
    private final boolean hasDataInterface;
    private volatile byte[] presentedFinger;
    private final Deque<Byte> ccidIn = new ArrayDeque<Byte>();
    private final Deque<Byte> dataIn = new ArrayDeque<Byte>();
    private int selectedPage;
    private int selectedOffset;
    private volatile boolean powered;

    /**
     * A reader with the card from the given card file, or with no card when it is null.
     */
    public CardReaderStandIn(File cardFile, boolean hasDataInterface) throws IOException {
        this.hasDataInterface = hasDataInterface;
        this.cardInserted = cardFile != null;
        if (cardFile != null) {
            loadCard(cardFile);
        }
    }

    public static CardReaderStandIn attached() {
        return attached;
    }

    /** Whether the card is powered: on from a power up until the next power down. */
    public boolean isPowered() {
        return powered;
    }

    /** The finger the holder puts on the reader, named by its seed in a card file. */
    public void presentFinger(String seed) {
        presentedFinger = seed == null ? null : Arrays.copyOf(template(seed), 512);
    }

    /**
     * Plugs the reader in: it shows in UsbManager's device list, may be opened, and takes the
     * connection's transfers.
     */
    public UsbDevice plugIn(Context context) {
        attached = this;
        UsbInterface ccid = new UsbInterface(0, 0, "CCID", UsbConstants.USB_CLASS_CSCID, 0, 0);
        ccid.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        Parcelable[] interfaces = new Parcelable[]{ccid};
        if (hasDataInterface) {
            UsbInterface data = new UsbInterface(1, 0, "Fingerprint", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
            data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                    new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
            interfaces = new Parcelable[]{ccid, data};
        }
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(interfaces);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0B81, 0x0200, 0, 0, 0,
                "Stand-in", "MyKad reader", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** One bulk transfer on the endpoint with this address; returns the bytes moved or -1. */
    synchronized int transfer(int address, byte[] buffer, int offset, int length) {
        int iface = address & 0x0F;
        if ((address & UsbConstants.USB_DIR_IN) == 0) {
            byte[] sent = Arrays.copyOfRange(buffer, offset, offset + length);
            byte[] reply = iface == CCID ? ccid(sent) : checkFinger(sent);
            Deque<Byte> queue = iface == CCID ? ccidIn : dataIn;
            for (byte b : reply) {
                queue.add(b);
            }
            return length;
        }
        Deque<Byte> queue = iface == CCID ? ccidIn : dataIn;
        // An IN read with nothing queued fails at once with -1, whereas a bulk read on a real
        // device waits up to its timeout for the reader to answer.
        if (queue.isEmpty()) {
            return -1;
        }
        int n = 0;
        while (n < length && !queue.isEmpty()) {
            buffer[offset + n++] = queue.poll();
        }
        return n;
    }

    /** A CCID message in, a CCID message out: power on (62), power off (63) or an APDU (6F). */
    private byte[] ccid(byte[] message) {
        byte[] payload;
        int type = 0x80;
        switch (message[0]) {
            case 0x62:
                powered = cardInserted;
                // With no card, this stub answers power on with an empty data block and a zero
                // status, whereas a CCID reader reports the missing card in the bStatus and bError
                // of its reply.
                payload = cardInserted ? hex("3B670000A0000000744A504E") : new byte[0];
                break;
            case 0x63:
                powered = false;
                payload = new byte[0];
                type = 0x81;
                break;
            case 0x6F:
                payload = apdu(Arrays.copyOfRange(message, 10, message.length));
                break;
            default:
                // An unknown message type gets an empty data block here, whereas CCID answers an
                // unsupported command with a failed command status.
                payload = new byte[0];
        }
        // Only the message type and the low two bytes of dwLength are set, and bSlot, bSeq,
        // bStatus and bError stay zero; a CCID reader copies the request's bSlot and bSeq into its
        // reply.
        byte[] reply = new byte[10 + payload.length];
        reply[0] = (byte) type;
        reply[1] = (byte) payload.length;
        reply[2] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, reply, 10, payload.length);
        return reply;
    }

    private byte[] apdu(byte[] apdu) {
        String command = HexUtil.bytesToHex(apdu);
        if (!cardInserted) {
            return hex("6A82");
        }
        if (command.startsWith("00A40400") && command.endsWith("A0000000744A504E0010")) {
            return hex("6105");
        }
        if (command.startsWith("00C00000")) {
            return hex("6F038401009000");
        }
        if (command.startsWith("C8320000")) {
            return hex("9108");
        }
        if (command.startsWith("CC000000") && apdu.length >= 13) {
            selectedPage = apdu[5];
            selectedOffset = (apdu[9] & 0xFF) | (apdu[10] & 0xFF) << 8;
            return hex("9000");
        }
        if (command.startsWith("CC060000") && apdu.length >= 5) {
            int length = apdu[4] & 0xFF;
            byte[] page = selectedPage > 0 && selectedPage < pages.length ? pages[selectedPage] : null;
            if (page == null) {
                return hex("6A82");
            }
            byte[] reply = new byte[length + 2];
            int available = Math.max(0, Math.min(length, page.length - selectedOffset));
            System.arraycopy(page, selectedOffset, reply, 0, available);
            reply[length] = (byte) 0x90;
            return reply;
        }
        return hex("6D00");
    }

    /**
     * A batch message of thumbprint templates in; a status frame out: code 0, flags 0 when the
     * presented finger matches one of them and 1 when it matches none.
     */
    private byte[] checkFinger(byte[] frame) {
        boolean matched = false;
        if (frame.length > 17 && frame[0] == 'S' && frame[1] == 'Y' && frame[2] == 'N' && frame[3] == 'C') {
            int payloadLength = (frame[13] & 0xFF) | (frame[14] & 0xFF) << 8;
            byte[] payload = Arrays.copyOfRange(frame, 15, 15 + payloadLength);
            for (int pos = 5; pos + 3 + 512 <= payload.length; pos += 3 + 512) {
                byte[] block = Arrays.copyOfRange(payload, pos + 3, pos + 3 + 512);
                matched |= presentedFinger != null && Arrays.equals(block, presentedFinger);
            }
        }
        byte[] status = {0, 0, 'S', 'Y', 'N', 'C', 5, 0, 0, 0, ~5, -1, -1, -1, 0x21, 2, 0, 0, (byte) (matched ? 0 : 1), 'E', 'N'};
        return status;
    }

    private void loadCard(File cardFile) throws IOException {
        Properties card = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(cardFile), StandardCharsets.UTF_8)) {
            card.load(in);
        }
        pages[1] = new byte[190];
        pages[2] = new byte[MYKAD_JPN_DATA.PHOTO.getLength()];
        pages[3] = new byte[1196];
        pages[4] = new byte[148];
        text(1, MYKAD_JPN_DATA.GMPC_NAME, card.getProperty("name"));
        text(1, MYKAD_JPN_DATA.ID_NUM, card.getProperty("idNumber"));
        text(1, MYKAD_JPN_DATA.OLD_ID_NUM, card.getProperty("oldIdNumber"));
        text(1, MYKAD_JPN_DATA.GENDER, card.getProperty("gender"));
        put(1, MYKAD_JPN_DATA.BIRTH_DATE, hex(card.getProperty("birthDate").replace("-", "")));
        text(1, MYKAD_JPN_DATA.BIRTH_PLACE, card.getProperty("birthPlace"));
        text(1, MYKAD_JPN_DATA.RACE, card.getProperty("race"));
        text(1, MYKAD_JPN_DATA.RELIGION, card.getProperty("religion"));
        text(1, MYKAD_JPN_DATA.CITIZENSHIP, card.getProperty("citizenship"));
        text(1, MYKAD_JPN_DATA.EAST_MALAYSIA, card.getProperty("eastMalaysia"));
        put(1, MYKAD_JPN_DATA.DATE_ISSUED, hex(card.getProperty("dateIssued").replace("-", "")));
        text(4, MYKAD_JPN_DATA.ADDRESS_1, card.getProperty("address1"));
        text(4, MYKAD_JPN_DATA.ADDRESS_2, card.getProperty("address2"));
        text(4, MYKAD_JPN_DATA.ADDRESS_3, card.getProperty("address3"));
        put(4, MYKAD_JPN_DATA.POSTCODE, hex(card.getProperty("postcode") + "0"));
        text(4, MYKAD_JPN_DATA.CITY, card.getProperty("city"));
        text(4, MYKAD_JPN_DATA.STATE, card.getProperty("state"));
        put(2, MYKAD_JPN_DATA.PHOTO, Files.readAllBytes(new File(cardFile.getParentFile(), card.getProperty("photo")).toPath()));
        put(3, MYKAD_JPN_DATA.FINGER_PRINT_1, template(card.getProperty("thumbprintRight")));
        put(3, MYKAD_JPN_DATA.FINGER_PRINT_2, template(card.getProperty("thumbprintLeft")));
    }

    private void text(int page, MYKAD_JPN_DATA field, String value) {
        put(page, field, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
    }

    private void put(int page, MYKAD_JPN_DATA field, byte[] value) {
        System.arraycopy(value, 0, pages[page], field.getOffset(), Math.min(value.length, field.getLength()));
    }

    /** A 598-byte template drawn from a finger's seed by chained SHA-256. */
    private static byte[] template(String seed) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = seed.getBytes(StandardCharsets.UTF_8);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            while (out.size() < 598) {
                block = sha.digest(block);
                out.write(block);
            }
            return Arrays.copyOf(out.toByteArray(), 598);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String hex) {
        return HexUtil.hexToBytes(hex);
    }
}
