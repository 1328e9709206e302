package unnamed;

/**
 * Hex text and little-endian byte conversions for the reader's commands.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Low byte first: 200 gives C8 00.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * Low byte first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF), (byte) ((value >> 24) & 0xFF)};
    }
}
