/*
 * Checks the rules that the card, storage and sync code depends on. Licence module switches saved
 * to preferences must read back as the same flags and disappear on clearing, and a data
 * processor's failures must reach its listener. A MyKad terminal must refuse to work without a
 * connection, a card or a fingerprint interface, and must reject error replies. A long reply must
 * come back whole from 64-byte USB packets, and the hex, BCD date, status and batch-framing rules
 * must hold. Terminals are driven three ways: through a plugged-in CardReaderStandIn, through a
 * scripted subclass that overrides sendFrame, and through a connection whose receive serves one
 * fixed frame.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.zalrorel.sc.dp.DataProcessorException;
import com.zalrorel.sc.fta.JsonLicenseV2Response;
import com.zalrorel.sc.util.LicenseModuleFlag;
import com.zalrorel.smartcard.CommandException;
import com.zalrorel.smartcard.NotSupportedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.CardReaderStandIn;

import static com.zalrorel.sc.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules and error paths that reading, storing and syncing rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void licenceFlagsRoundTripAndClearing() {
        JsonLicenseV2Response licence = new JsonLicenseV2Response();
        licence.setPurgeModule(true);
        licence.setCsvModule(false);
        licence.setEmailModule(true);
        licence.setIntentIntegration(true);
        licence.setHash("h");
        licence.setSalt("s");
        PrefUtils.saveLicense(licence, "REF1", "Tablet", app());
        // Three 1s and two 0s cover the five modules; the getModuleFlag checks below map them
        // back, and sync, never set, reads as off.
        assertEquals("10110", PreferenceManager.getDefaultSharedPreferences(app()).getString("module_flag", null));
        LicenseModuleFlag flag = PrefUtils.getModuleFlag(app());
        assertTrue(flag.isPurgeModule() && flag.isEmailModule() && flag.isIntentModule());
        assertFalse(flag.isCsvModule() || flag.isSyncModule());
        // With a hash and salt saved, hasLicenseCredentials reports true; clearLicense below must
        // undo this as well as the module flags.
        assertTrue(DeviceIdUtil.hasLicenseCredentials(app()));

        PrefUtils.clearLicense(app());
        assertFalse(DeviceIdUtil.hasLicenseCredentials(app()));
        assertFalse(PrefUtils.getModuleFlag(app()).isPurgeModule());
    }

    @Test
    public void processorFailuresReachTheListener() {
        final List<String> heard = new ArrayList<String>();
        DataProcessorListener listener = new DataProcessorListener() {
            public void onBatchSuccess(String sender, List<ReaderConfig> list) { heard.add("batch ok"); }
            public void onRecordSuccess(String sender, ReaderConfig record) { heard.add("record ok"); }
            public void onBatchFailure(String sender, List<ReaderConfig> list) { heard.add("batch failed"); }
            public void onRecordFailure(String sender, ReaderConfig record) { heard.add("record failed"); }
        };
        final List<Object> childGot = new ArrayList<Object>();
        // Every handler of this processor throws, so each entry point called below meets a
        // failure; collectValues would pass a value on, which lets the child show whether anything
        // moves on after a failure.
        AbstractDataProcessor failing = new AbstractDataProcessor() {
            public void handleRecord(ReaderConfig record) throws DataProcessorException { throw new DataProcessorException("no"); }
            public void handleBatch(List<ReaderConfig> batch) throws DataProcessorException { throw new DataProcessorException("no"); }
            public void handleValues(Object... values) { }
            public Object[] collectValues() { return new Object[]{"file"}; }
            public void finish() { }
            public void attachContext(android.content.Context context) { }
        };
        // The listener field is set directly, before any call, so the failures have somewhere to
        // be reported.
        failing.listener = listener;
        failing.addChild(new AbstractDataProcessor() {
            public void handleRecord(ReaderConfig record) { }
            public void handleBatch(List<ReaderConfig> batch) { }
            public void handleValues(Object... values) { childGot.add(values); }
            public Object[] collectValues() { return null; }
            public void finish() { }
            public void attachContext(android.content.Context context) { }
        });
        try {
            // A failed record is both reported to the listener and rethrown to the caller; the
            // report has already happened when the catch block checks it.
            failing.processRecord(new ReaderConfig());
            fail("the failure is passed on");
        } catch (DataProcessorException expected) {
            assertEquals("record failed", heard.get(0));
        }
        // A failed batch is not rethrown: with no try around it, processList has to return
        // normally after reporting the failure.
        failing.processList(Collections.singletonList(new ReaderConfig()));
        assertEquals("batch failed", heard.get(1));
        // The child got no values, so nothing is passed down to children once the parent's
        // handling has failed.
        assertTrue(childGot.isEmpty());
    }

    @Test
    public void terminalRefusesWithoutCardOrFingerprintInterface() throws Exception {
        MyKadTerminal noConnection = new MyKadTerminal(app());
        try {
            noConnection.powerUp();
            fail("no connection");
        } catch (CommandException expected) {
            assertEquals("smartCardDeviceConnection is null", expected.getMessage());
        }

        MyKadTerminal empty = new MyKadTerminal(app());
        // A reader built with no card file answers the card's APDUs with an error, which powerUp
        // turns into the message checked below.
        empty.connect(new CardReaderStandIn(null, false).plugIn(app()));
        try {
            empty.powerUp();
            fail("no card");
        } catch (CommandException expected) {
            assertEquals("Error in selecting JPN application", expected.getMessage());
        }

        MyKadTerminal plain = new MyKadTerminal(app());
        // The sample card file path is resolved against the working directory, and false leaves
        // the reader without the data interface that fingerprint reading needs.
        plain.connect(new CardReaderStandIn(new File("stubs/sample-card/card.properties"), false).plugIn(app()));
        plain.powerUp();
        try {
            plain.readFingerprint();
            fail("no fingerprint interface");
        } catch (NotSupportedException expected) {
            assertEquals("Finger print not supported", expected.getMessage());
        }

        // A read answered with data and an error status, or with the status alone, is refused
        try {
            // Both cases below differ only in the third reply; the first two are the same, so the
            // read is refused where it handles that third reply.
            scripted("9108", "9000", "41426A82").readPersonalData(false);
            fail("error status with data");
        } catch (CommandException expected) {
            assertEquals("Invalid response from read info command", expected.getMessage());
        }
        try {
            scripted("9108", "9000", "6A82").readPersonalData(false);
            fail("error status alone");
        } catch (CommandException expected) {
            assertEquals("No data from personal page", expected.getMessage());
        }
    }

    /** A terminal whose card answers each frame from the script; past its end nothing answers. */
    private static MyKadTerminal scripted(final String... replies) {
        return new MyKadTerminal(app()) {
            // Each scripted terminal has its own counter, so the n-th frame sent gets replies[n].
            private int sent;

            @Override
            public String sendFrame(String command) throws CommandException {
                // A frame past the end of the script throws CommandException, so an unexpected
                // extra frame fails the read instead of indexing past the array.
                if (sent == replies.length) {
                    throw new CommandException("script ended");
                }
                return replies[sent++];
            }
        };
    }

    @Test
    public void replyLongerThan255BytesComesWhole() throws Exception {
        // The reply is a 10-byte header followed by a 258-byte body: 256 data bytes, then 0x90 and
        // a 0x00 left by the zeroed array.
        final byte[] frame = new byte[10 + 258];
        frame[0] = (byte) 0x80;
        // Bytes 1 and 2 hold the body length low byte first: 0x02 + 0x01 × 256 = 258, more than
        // one byte can count.
        frame[1] = 0x02;
        frame[2] = 0x01;
        frame[10 + 256] = (byte) 0x90;
        MyKadTerminal terminal = new MyKadTerminal(app());
        terminal.connection = new SmartCardDeviceConnection(app()) {
            private int read;

            @Override
            public int getMaxPacketSize() {
                // With 64-byte packets, the 268-byte frame arrives as four full reads and one
                // 12-byte read, so sendFrame must keep reading until the length in the header is
                // met.
                return 64;
            }

            @Override
            public int transmit(byte[] data, int timeout) {
                // Every write is reported as fully sent, so only the reading side is under test.
                return data.length;
            }

            @Override
            public int receive(byte[] data, int timeout) {
                int n = Math.min(64, frame.length - read);
                System.arraycopy(frame, read, data, 0, n);
                read += n;
                // Once the frame is used up, a read returns -1, so reading beyond the declared
                // length would show up as a failure.
                return n > 0 ? n : -1;
            }
        };
        // The result is the body alone as hex text, two characters per byte: 2 × 258 = 516, with
        // the 10 header bytes left out.
        assertEquals(2 * 258, terminal.sendFrame("CC06000000").length());
    }

    @Test
    public void cardCodingRules() {
        // The short is written low byte first: 200 is 0xC8, giving C8 then 00.
        assertEquals("C800", HexUtil.bytesToHex(HexUtil.shortToBytes((short) 200)));
        // BCD bytes for year, month and day come back as day/month/year; an all-zero date gives an
        // empty string rather than zeros.
        assertEquals("21/03/1985", BcdDateFormatter.decodeDate(HexUtil.hexToBytes("19850321")));
        assertEquals("", BcdDateFormatter.decodeDate(HexUtil.hexToBytes("00000000")));
        DeviceStatus tooShort = new DeviceStatus(new byte[4]);
        // A four-byte status is too short to parse, and the result built from it reports a
        // negative status.
        assertTrue(new FingerprintResult(tooShort.getStatusCode(), tooShort.getStatusFlags()).getStatus() < 0);
        assertEquals(1, new FingerprintResult(0, 0).getStatus());
        // Code 0 with flags 0 gives status 1 and with flags 1 gives status 2; these are the flags
        // CardReaderStandIn's status frame uses for a match and for no match.
        assertEquals(2, new FingerprintResult(0, 1).getStatus());

        byte[] frame = new BatchMessage(new ArrayList<ByteBlock>(Collections.singletonList(new ByteBlock(new byte[512])))).getEncoded();
        assertEquals("SYNC", new String(frame, 0, 4));
        // One block: 17 + 5 + 512 + 6 = 540 bytes.
        assertEquals(17 + 5 + 512 + 6, frame.length);
        assertEquals("EN", new String(frame, frame.length - 2, 2));
        ArrayList<ByteBlock> three = new ArrayList<ByteBlock>();
        for (int i = 0; i < 3; i++) {
            three.add(new ByteBlock(new byte[512]));
        }
        // Three blocks: 17 + 5 + 3 × (3 + 512) = 1567 bytes, with 3 framing bytes before each
        // 512-byte block.
        assertEquals(17 + 5 + 3 * (3 + 512), new BatchMessage(three).getEncoded().length);
    }
}
