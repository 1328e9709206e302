/*
 * Declares one call that sends an activation request and reports the license to a callback.
 */
package unnamed;

import com.zalrorel.sc.fta.JsonActivationRequest;

import java.io.IOException;

import org.json.JSONException;

public interface ActivationApi {
    void activate(JsonActivationRequest jsonActivationRequest, LicenseCallback licenseCallback) throws IOException, JSONException;

}
