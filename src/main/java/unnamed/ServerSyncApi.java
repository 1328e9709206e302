/*
 * Posts synchronization payloads to a URL built from the config.properties asset and returns the
 * server's reply as a JSONObject through the caller's listeners. Properties and the shared
 * VolleyHelper queue are set up in the constructor. Each sendJsonRequest serializes the wrapper
 * with JsonMapper, checks that the text is a JSON array, and queues a POST whose body is that
 * text.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zalrorel.sc.dp.synchronize.JsonRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSyncApi implements JsonRequestSender {

    private RequestQueue requestQueue;
    private Properties properties;
    private Context context;

    public ServerSyncApi(Context context) {
        this.context = context;
        loadConfig();
        requestQueue = VolleyHelper.getInstance(context);
    }

    @Override
    public void sendJsonRequest(JsonRequestWrapper jsonSynchronizeRequest, final Response.Listener<JSONObject> responseListener,
                                Response.ErrorListener errorListener) throws IOException, JSONException {

        // A failed config load leaves properties null, so this throws NullPointerException before
        // any request is built.
        String url = getUrl("rest.sync");
        String jsonRequestStrings = new JsonMapper().toJson(jsonSynchronizeRequest);
        Log.d("ServerSyncAPI|", "onDataSychronize|jsonRequestStrings:" + jsonRequestStrings);
        // Throws a JSONException if the payload is not a JSON array
        new JSONArray(jsonRequestStrings);
        // Method 1 is Volley's POST; the array text goes out as the body, but the reply must be a
        // JSON object.
        final JsonRequest<JSONObject> jsonArrayRequest = new JsonRequest<JSONObject>
                (1, url, jsonRequestStrings, responseListener,
                        errorListener) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Bytes are decoded with the charset named in the response headers, and cache
                    // headers from the same response are attached to the result.
                    String reply = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(reply), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any failure, including a reply that is not a JSON object, becomes a
                    // ParseError delivered to errorListener instead of responseListener.
                    return Response.error(new ParseError(e));
                }
            }
        };
        requestQueue.add(jsonArrayRequest);
        Log.d("ServerSyncAPI|", "onDataSychronize|requestQueue.toString():" + requestQueue.toString());

    }

    private void loadConfig() {
        InputStream input = null;
        try {
            AssetManager assets = context.getResources().getAssets();
            input = assets.open("config.properties");
            properties = new Properties();
            properties.load(input);
        } catch (Exception e) {
            Log.e("ServerSyncAPI|", "Error in loading config.properties", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Log.e("ServerSyncAPI|", "Error in closing input stream", e);
                }
            }
        }
    }

    public String getUrl(String apiKey) {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        // The value is passed through String.format with no arguments, so any format specifier
        // other than %% or %n makes it throw.
        sb.append(String.format(properties.getProperty(apiKey)));
        Log.v("ServerSyncAPI|", "ServerSyncAPI|URL" + sb);
        return sb.toString();
    }

    public String getBaseUrl() {
        return properties.getProperty("base.ip") + properties.getProperty("base.context");
    }

}
