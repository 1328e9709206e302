package unnamed;

import android.text.TextUtils;

public class StringUtils {
    /*
     * Treats null, empty, whitespace-only and the text "null" as empty
     */
    public static boolean isEmpty(Object data) {
        return data == null || TextUtils.isEmpty(data.toString()) || isWhitespace(data.toString()) || data.toString().equalsIgnoreCase("null");
    }

    private static boolean isWhitespace(String string) {
        // matches needs the whole string to be whitespace. The empty string fails this pattern but
        // is caught earlier.
        return (null != string) && string.matches("\\s+");
    }
}
