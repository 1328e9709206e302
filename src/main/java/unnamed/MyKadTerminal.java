package unnamed;

import android.content.Context;
import android.util.Log;

import com.zalrorel.smartcard.CommandException;
import com.zalrorel.smartcard.CommandStatus;
import com.zalrorel.smartcard.NotSupportedException;
import com.zalrorel.smartcard.mykad.MYKAD_JPN_DATA;
import com.zalrorel.smartcard.mykad.MYKAD_JPN_PAGE;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the JPN application of a MyKad card, page by page, through framed APDUs.
 */
public class MyKadTerminal extends SmartCardTerminal {

    public MyKadTerminal(Context context) {
        super(context);
    }

    /**
     * Power up and select JPN application specifically
     *
     * @see #selectApplication()
     */
    @Override
    public CommandResult powerUp() throws CommandException {
        // The power-up result is dropped; with no card, the select below throws instead.
        super.powerUp();
        return selectApplication();
    }

    /**
     * Reads the fingerprint data from the card and passes it to the reader's fingerprint interface.
     *
     * @throws NotSupportedException if the reader has no fingerprint interface
     */
    public FingerprintResult readFingerprint() throws CommandException, NotSupportedException {
        // connection must already be set, since it is dereferenced here.
        if (connection.getDataInterface() == null) {
            throw new NotSupportedException("Finger print not supported");
        }

        // read finger print from the chip
        byte[] fingerprintBytes = readFingerprintData();

        // parse finger print data
        return parseFingerprint(fingerprintBytes);
    }

    /**
     * Sends the fingerprint blocks to the reader and builds a result from its status response
     */
    private FingerprintResult parseFingerprint(byte[] data) {
        // Returned unchanged for null data and for data too short to hold any block.
        FingerprintResult fingerprintResult = new FingerprintResult(-3, 2);

        // check data integrity
        if (data == null) {
            return fingerprintResult;
        }

        // generate batch instruction
        ArrayList<ByteBlock> instructions = new ArrayList<ByteBlock>();
        // The first block is bytes 0-511, so it needs at least 512 bytes.
        byte[] finger0 = new byte[512];
        if (data.length >= finger0.length) {
            System.arraycopy(data, 0, finger0, 0, finger0.length);
            instructions.add(new ByteBlock(finger0));
        }
        byte[] finger1 = new byte[512];
        // The second block is 512 bytes from offset 598, so it needs 1196 bytes. Example: 1000
        // bytes of data yield only the first block.
        if (data.length >= 1196) {
            System.arraycopy(data, 598, finger1, 0, finger0.length);
            instructions.add(new ByteBlock(finger1));
        }

        // if no instruction, return device busy status
        if (instructions.size() == 0) {
            return fingerprintResult;
        }

        // create batch msg
        BatchMessage batchMessage = new BatchMessage(instructions);

        // write instruction
        try {
            // Write and read use the connection directly, not the framed transceive path.
            connection.write(batchMessage.getEncoded(), 3000);

            // read response message
            byte[] buffer = new byte[1024];
            int receiveLength = connection.read(buffer, 0);

            // No reply gives code -1. An IOException gives -3, the same as the default.
            if (receiveLength <= 0) {
                fingerprintResult = new FingerprintResult(-1, 2);
            } else {
                data = new byte[receiveLength];
                System.arraycopy(buffer, 0, data, 0, data.length);

                // parse status code
                DeviceStatus deviceStatus = new DeviceStatus(data);
                fingerprintResult = new FingerprintResult(deviceStatus.getStatusCode(), deviceStatus.getStatusFlags());
            }
        } catch (IOException e) {
            Log.e("MyKadTerminal", "", e);
            fingerprintResult = new FingerprintResult(-3, 2);
        }

        return fingerprintResult;
    }

    public byte[] readFingerprintData() throws CommandException {
        // Both templates are read as one range from the first one's offset. parseFingerprint
        // splits it at 0 and 598.
        int length = MYKAD_JPN_DATA.FINGER_PRINT_1.getLength() + MYKAD_JPN_DATA.FINGER_PRINT_2.getLength();
        return readCardData(MYKAD_JPN_PAGE.JPN_PAGE_3.getPage(), MYKAD_JPN_DATA.FINGER_PRINT_1.getOffset(), (short) length);
    }

    /**
     * To read card information except fingerprint; the photo is read only when requested
     *
     * @return MyKadData
     * @throws CommandException
     */
    public MyKadData readPersonalData(boolean isIncludePhoto) throws CommandException {
        MyKadData myKadData = new MyKadData();

        // The page is read once, and each field is sliced from it by offset.
        byte[] personalPage = readPersonalPage();
        if (personalPage == null) {
            throw new CommandException("No data from personal page");
        }

        // Name
        String value = readString(personalPage, MYKAD_JPN_DATA.GMPC_NAME.getOffset(), MYKAD_JPN_DATA.GMPC_NAME.getLength());
        myKadData.setName(value.replaceAll("\\s+", " "));

        // IC no
        value = readString(personalPage, MYKAD_JPN_DATA.ID_NUM.getOffset(), MYKAD_JPN_DATA.ID_NUM.getLength());
        myKadData.setIdNumber(value.replace("*", ""));

        // Old IC no
        value = readString(personalPage, MYKAD_JPN_DATA.OLD_ID_NUM.getOffset(), MYKAD_JPN_DATA.OLD_ID_NUM.getLength());
        myKadData.setOldIdNumber(value);

        // Gender
        value = readString(personalPage, MYKAD_JPN_DATA.GENDER.getOffset(), MYKAD_JPN_DATA.GENDER.getLength());
        myKadData.setGender(value);

        // Birth date
        int dateLength = MYKAD_JPN_DATA.BIRTH_DATE.getLength();
        value = BcdDateFormatter.decodeDate(copyRange(personalPage, MYKAD_JPN_DATA.BIRTH_DATE.getOffset(), (short) dateLength));
        value = value.replace("-", "");
        myKadData.setBirthDate(value);

        // Birth place
        value = readString(personalPage, MYKAD_JPN_DATA.BIRTH_PLACE.getOffset(), MYKAD_JPN_DATA.BIRTH_PLACE.getLength());
        myKadData.setBirthPlace(value);

        // Race
        value = readString(personalPage, MYKAD_JPN_DATA.RACE.getOffset(), MYKAD_JPN_DATA.RACE.getLength());
        myKadData.setRace(value);

        // Religion
        value = readString(personalPage, MYKAD_JPN_DATA.RELIGION.getOffset(), MYKAD_JPN_DATA.RELIGION.getLength());
        myKadData.setReligion(value);

        // Citizenship
        value = readString(personalPage, MYKAD_JPN_DATA.CITIZENSHIP.getOffset(), MYKAD_JPN_DATA.CITIZENSHIP.getLength());
        myKadData.setCitizenship(value);

        // East Malaysia
        value = readString(personalPage, MYKAD_JPN_DATA.EAST_MALAYSIA.getOffset(), MYKAD_JPN_DATA.EAST_MALAYSIA.getLength());
        myKadData.setEastMalaysia(value);

        // Issuance date
        dateLength = MYKAD_JPN_DATA.DATE_ISSUED.getLength();
        value = BcdDateFormatter.decodeDate(copyRange(personalPage, MYKAD_JPN_DATA.DATE_ISSUED.getOffset(), (short) dateLength));
        value = value.replace("-", "");
        myKadData.setDateIssued(value);

        // Address
        byte[] addressPage = readAddressPage();
        if (addressPage == null) {
            throw new CommandException("No data from address page");
        }

        // Address line 1
        value = readString(addressPage, MYKAD_JPN_DATA.ADDRESS_1.getOffset(), MYKAD_JPN_DATA.ADDRESS_1.getLength());
        myKadData.setAddress1(value);

        // Address line 2
        value = readString(addressPage, MYKAD_JPN_DATA.ADDRESS_2.getOffset(), MYKAD_JPN_DATA.ADDRESS_2.getLength());
        myKadData.setAddress2(value);

        // Address line 3
        value = readString(addressPage, MYKAD_JPN_DATA.ADDRESS_3.getOffset(), MYKAD_JPN_DATA.ADDRESS_3.getLength());
        myKadData.setAddress3(value);

        // Postal code
        value = HexUtil.bytesToHex(copyRange(addressPage, MYKAD_JPN_DATA.POSTCODE.getOffset(), MYKAD_JPN_DATA.POSTCODE.getLength()));
        // The postcode is packed digits, so its hex is the number itself. Example: bytes 50 48 00
        // give "504800", cut to "50480".
        value = truncatePostcode(value);
        myKadData.setPostcode(value);

        // City
        value = readString(addressPage, MYKAD_JPN_DATA.CITY.getOffset(), MYKAD_JPN_DATA.CITY.getLength());
        myKadData.setCity(value);

        // State
        value = readString(addressPage, MYKAD_JPN_DATA.STATE.getOffset(), MYKAD_JPN_DATA.STATE.getLength());
        myKadData.setState(value);

        // Photo
        if (isIncludePhoto) {
            byte[] photo = readPhoto();
            myKadData.setPhoto(photo);
        }

        return myKadData;
    }

    /**
     * Keeps only the first 5 digits of a postcode of 6 or more digits.
     */
    private String truncatePostcode(String postcode) {
        // Null and strings shorter than 6 characters come back unchanged.
        if (postcode == null || postcode.length() < 6) {
            return postcode;
        }

        postcode = postcode.substring(0, 5);

        return postcode;
    }

    /**
     * Read whole address page
     */
    protected byte[] readAddressPage() throws CommandException {
        return readCardData(MYKAD_JPN_PAGE.JPN_PAGE_4.getPage(), (short) 0, MYKAD_JPN_PAGE.JPN_PAGE_4.getTotalDataLength());
    }

    /**
     * Read photo data from MyKad
     */
    protected byte[] readPhoto() throws CommandException {
        return readCardData(MYKAD_JPN_PAGE.JPN_PAGE_2.getPage(), MYKAD_JPN_DATA.PHOTO.getOffset(), MYKAD_JPN_DATA.PHOTO.getLength());
    }

    /**
     * Read whole personal page
     */
    protected byte[] readPersonalPage() throws CommandException {
        return readCardData(MYKAD_JPN_PAGE.JPN_PAGE_1.getPage(), (short) 0, MYKAD_JPN_PAGE.JPN_PAGE_1.getTotalDataLength());
    }

    /**
     * Select source array from offset with available byte length
     */
    private byte[] copyRange(byte[] source, short offset, short byteToRead) {
        // The target is always byteToRead long, and the tail stays zero if the source ends early.
        // Example: a 10-byte source with offset 8 and 4 to read copies 2 bytes and leaves 2 zero.
        byte[] target = new byte[byteToRead];

        // calculate data length to fill to target
        // beware if source has limited length on offset,
        // trim the target length to available limit
        short limitBuffer = (short) (source.length - offset);
        // offset must not exceed source.length, or arraycopy gets a negative length and throws.
        int fillLength = byteToRead >= limitBuffer ? limitBuffer : byteToRead;

        System.arraycopy(source, offset, target, 0, fillLength);

        return target;
    }

    private String readString(byte[] source, short offset, short byteToRead) {
        byte[] target = copyRange(source, offset, byteToRead);
        // Decoded with the platform default charset; trim removes the zero padding, as it strips
        // every char up to U+0020.
        return new String(target).trim();
    }

    /**
     * Reads byteToRead bytes from the given page of the card, starting at offset,
     * in chunks of at most 200 bytes.
     *
     * @return the data read, or null if a read returns no data
     */
    private byte[] readCardData(String page, short offset, short byteToRead) throws CommandException {

        String byteToReadHex = "";

        String responseDataHex = "";
        // Each pass handles one chunk of at most 200 bytes: set the length, select the page and
        // offset, then read.
        while (byteToRead > 0) {
            // step 1: SET LENGTH APDU [Command]
            byteToReadHex = HexUtil.bytesToHex(HexUtil.shortToBytes(byteToRead));

            // With more than 200 left, the chunk is capped at 200 and written "C800". Its first
            // byte is reused below as the read length.
            if (byteToRead > 200) {
                byteToReadHex = "C800";
            }

            ApduCommand setLengthApduCommand = new ApduCommand("C8", "32", "00", "00", "05", "080000" + byteToReadHex);
            String setLengthApduHexString = setLengthApduCommand.toHexString();
            Log.d("MyKadTerminal", "command|setLength" + "|" + setLengthApduHexString);

            // step 2: SET LENGTH APDU [Response]
            String setLengthApduResponse = sendFrame(setLengthApduHexString);
            // Any status other than 9108 aborts the whole read.
            if (!setLengthApduResponse.endsWith("9108")) {
                throw new CommandException("Invalid response from set length command");
            }

            // step 3: SELECT INFO APDU [Command]
            String offsetHex = HexUtil.bytesToHex(HexUtil.shortToBytes(offset));
            // The reply to this select is not checked.
            ApduCommand selectInfoApduCommand = new ApduCommand("CC", "00", "00", "00", "08", page + offsetHex + byteToReadHex);
            String selectInfoApduHexString = selectInfoApduCommand.toHexString();
            Log.d("MyKadTerminal", "command|selectInfo" + "|" + selectInfoApduHexString);

            // step 4: SELECT INFO APDU [Response]
            sendFrame(selectInfoApduHexString);

            // step 5: READ INFO APDU
            ApduCommand readInfoApduCommand = new ApduCommand("CC", "06", "00", "00", byteToReadHex.substring(0, 2), "");
            // Le is the first byte of byteToReadHex, the low byte of the chunk length.
            String readInfoApduHexString = readInfoApduCommand.toHexString();
            Log.d("MyKadTerminal", "command|readInfo" + "|" + readInfoApduHexString);

            // step 6: READ INFO APDU [Response]
            String readInfoApduResponse = sendFrame(readInfoApduHexString);
            // The last 4 hex digits are the status word. A reply without "9000" anywhere in it
            // aborts the whole read.
            int responseLength = readInfoApduResponse.length() - 4;
            if (responseLength <= 0) {
                // A reply with no data drops everything read so far and returns null.
                return null;
            }

            // success response
            if (readInfoApduResponse.contains("9000")) {
                //calculate offset for next use
                String data = readInfoApduResponse.substring(0, responseLength);
                // Two hex digits per byte: a 200-byte chunk arrives as 404 digits, 400 of them
                // data.
                int dataReadLength = responseLength / 2;
                // offset and byteToRead are shorts; the compound assignments narrow the int result
                // back.
                offset += dataReadLength;

                byteToRead -= dataReadLength;

                responseDataHex += data;
            } else {
                throw new CommandException("Invalid response from read info command");
            }
        }

        // Chunks are joined as hex and converted to bytes once at the end.
        return HexUtil.hexToBytes(responseDataHex.trim());
    }

    public CommandResult selectApplication() throws CommandException {
        CommandResult commandResult = new CommandResult();

        // step 1: SELECT DF APDU [Command]
        final ApduCommand selectApplicationApduCommand = new ApduCommand("00", "A4", "04", "00", "0A", "A0000000744A504E0010");
        String selectDfApduHexString = selectApplicationApduCommand.toHexString();
        Log.d("MyKadTerminal", "command|selectApplicationApduCommand" + "|" + selectDfApduHexString);

        // step 2: SELECT DF APDU [Response]
        String selectDfApduResponse = sendFrame(selectDfApduHexString);
        // Status 61 05 means 5 response bytes are waiting. The GET RESPONSE below fetches them
        // with Le 05.
        if (!selectDfApduResponse.endsWith("6105")) {
            throw new CommandException("Error in selecting JPN application");
        }

        // step 3: GET RESPONSE APDU [Command]
        ApduCommand getResponseApduCommand = new ApduCommand("00", "C0", "00", "00", "05", "");
        String getResponseApduHexString = getResponseApduCommand.toHexString();
        Log.d("MyKadTerminal", "command|getResponseApduCommand" + "|" + getResponseApduHexString);

        // step 4: GET RESPONSE APDU [Response]
        String getResponseApduResponse = sendFrame(getResponseApduHexString);
        // The returned bytes are only checked for 9000, then dropped.
        if (!getResponseApduResponse.endsWith("9000")) {
            throw new CommandException("Error in get application response");
        }
        commandResult.setStatus(CommandStatus.OK);

        return commandResult;
    }
}
