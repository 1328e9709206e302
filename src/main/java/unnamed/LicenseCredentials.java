/*
 * Immutable pair of a license salt and hash; PrefUtils.getCredentials fills in empty strings for
 * keys that are not stored.
 */
package unnamed;

public class LicenseCredentials {

    private String  salt;
    private  String hash;

    public LicenseCredentials(String salt,String  hash) {
        this.salt = salt;
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public String getSalt() {
        return salt;
    }
}
