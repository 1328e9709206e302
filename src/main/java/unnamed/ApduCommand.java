package unnamed;

/**
 * One APDU given as hex fields: class, instruction, two parameters, length and data.
 */
public class ApduCommand {
    private final String cla;
    private final String ins;
    private final String p1;
    private final String p2;
    private final String p3;
    private final String data;

    public ApduCommand(String cla, String ins, String p1, String p2, String p3, String data) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.data = data;
    }

    public String toHexString() {
        return cla + ins + p1 + p2 + p3 + data;
    }
}
