/*
 * Sends activation requests to the server named in the config.properties asset and turns each
 * reply into a JsonLicenseV2Response for a LicenseCallback. The constructor loads the properties
 * and gets the shared queue from VolleyHelper before activate can run, because activate builds its
 * URL from those properties. Network failures are also turned into a response, with status "error"
 * and a message from string resources chosen by getErrorMessage.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalrorel.sc.fta.JsonActivationRequest;
import com.zalrorel.sc.fta.JsonLicenseV2Response;
import com.zalrorel.sc.mykad.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerActivationApi implements LicenseApi, ActivationApi {

    private Properties properties;
    private Context context;
    private RequestQueue requestQueue;
    private String deviceId;

    public ServerActivationApi(Context context) {
        this.context = context;
        loadConfig();

        deviceId = DeviceIdUtil.deviceUuidFallback(context);

        requestQueue = VolleyHelper.getInstance(context);
    }

    /**
     * If the asset cannot be opened, properties stays null and the first URL built throws
     * NullPointerException. A failure during load leaves properties holding whatever was read so
     * far. Either way the error is only logged.
     */
    private void loadConfig() {
        InputStream input = null;
        try {
            AssetManager assets = context.getResources().getAssets();
            input = assets.open("config.properties");
            properties = new Properties();
            properties.load(input);
        } catch (Exception e) {
            Log.e("ServerActivationAPI", "Error in loading config.properties", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Log.e("ServerActivationAPI", "Error in closing input stream", e);
                }
            }
        }
    }

    public String buildUrl(String deviceId, String apiKey) {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        // The property value is a format string whose first argument is the id from
        // DeviceIdUtil.deviceUuidFallback; a missing key gives a null format and a
        // NullPointerException.
        sb.append(String.format(properties.getProperty(apiKey), DeviceIdUtil.deviceUuidFallback(context)));
        Log.v("ServerActivationAPI", "firstTimeActivation|" + sb);
        return sb.toString();
    }

    public String getBaseUrl() {
        // A missing key turns into the text "null" inside the concatenated URL.
        return properties.getProperty("base.ip") + properties.getProperty("base.context");
    }

    @Override
    public void activate(JsonActivationRequest jsonActivationRequest, final LicenseCallback callback) throws IOException, JSONException {

        // The request is serialized with JsonMapper and parsed again, so JSONException is thrown
        // here, before anything is queued, if the text is not a JSON object.
        String jsonActivationRequestStr = new JsonMapper()
                .toJson(jsonActivationRequest);
        JSONObject jsonActivationRequestObject = new JSONObject(
                jsonActivationRequestStr);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseString) {

                JsonMapper jsonMapper = new JsonMapper();
                JsonLicenseV2Response licenseResponse = null;
                // If mapping throws IOException, the error is only logged and the callback gets no
                // call for this request.
                try {
                    licenseResponse = jsonMapper.fromJson(responseString.toString(),
                            JsonLicenseV2Response.class);
                    callback.onLicense(licenseResponse);
                    Log.e("Response", responseString.toString());
                } catch (IOException e) {
                    Log.e("ServerActivationAPI", "submitActivation", e);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JsonLicenseV2Response response = new JsonLicenseV2Response();
                response.setStatus("error");
                response.setStatusMessage(getErrorMessage(error));
                callback.onLicense(response);
            }
        };
        String api = buildUrl(deviceId, "rest.activation");
        // Method 1 is Volley's POST, and the serialized request object is the body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                1, api, jsonActivationRequestObject,
                responseListener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * TimeoutError is tested first. Any other error falls back on its cause: UnknownHostException
     * gives the network message, and anything else gives the unknown message.
     */
    private String getErrorMessage(VolleyError error) {
        String message;
        if (error instanceof TimeoutError) {
            message = getContext().getResources().getString(R.string.error_volly_timeout);
        } else if (error.getCause() instanceof UnknownHostException) {
            message = getContext().getString(R.string.error_volly_network);
        } else {
            message = getContext().getString(R.string.error_volly_unknown);
        }
        return message;

    }

    private Context getContext() {
        return context;
    }
}
