package unnamed;

import com.android.volley.Response;
import com.zalrorel.sc.dp.synchronize.JsonRequestWrapper;
import com.zalrorel.sc.dp.synchronize.ServerSideException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a batch of records to the server; the reply reaches one of the two listeners.
 */
public interface JsonRequestSender {
    void sendJsonRequest(JsonRequestWrapper jsonRequestWrapper, Response.Listener<JSONObject> responseListener,
                         Response.ErrorListener errorListener) throws IOException, JSONException, ServerSideException;
}
