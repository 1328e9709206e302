/*
 * Receives the parsed license reply, or a locally built error reply, after activation.
 */
package unnamed;

import com.zalrorel.sc.fta.JsonLicenseV2Response;

public interface LicenseCallback {

    public void onLicense(JsonLicenseV2Response response);
}
