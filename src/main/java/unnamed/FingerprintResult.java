package unnamed;

/**
 * The reader's answer to a thumbprint check. A negative code means no answer; otherwise flags 0
 * is a match and 1 a mismatch.
 */
public class FingerprintResult {
    private final int code;
    private final int flags;

    public FingerprintResult(int code, int flags) {
        this.code = code;
        this.flags = flags;
    }

    /**
     * 1 match, 2 mismatch, anything else an error.
     */
    public int getStatus() {
        if (code < 0) {
            return code;
        }
        if (flags == 0) {
            return 1;
        }
        return flags == 1 ? 2 : 0;
    }
}
