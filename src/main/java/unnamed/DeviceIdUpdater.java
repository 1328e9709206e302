/*
 * Asks the activation server, by a POST with no body, to replace one device id with another, both
 * sent as query parameters. Progress goes to the ActivationCallback given at construction:
 * onRequestStart before the request is queued, then onSuccess with the JSON reply or onFailure
 * with the Volley error.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DeviceIdUpdater {
    /**
     * Both listeners read callback only when a reply arrives, so the constructor has set it by
     * then even though the listeners are built first.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            callback.onSuccess(response);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            callback.onFailure(volleyError);
        }
    };


    private ActivationCallback callback;

    public DeviceIdUpdater(ActivationCallback callback) {
        this.callback = callback;
    }

    public void updateDeviceId(String oldId, String newId) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                buildUrl(oldId, newId), null, successListener, errorListener);
        callback.onRequestStart();
        VolleyHelper.getInstance(callback.getContext()).add(request);
    }


    private String buildUrl(String oldId, String newId) {
        return "http://activation.example/lacs/api/v1/device/id?oldDeviceId=" +
                oldId + "&newDeviceId=" + newId;
    }
}
