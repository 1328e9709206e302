/*
 * Sends smart-card reader records to the sync server, one record through handleRecord or a list
 * through handleBatch, each path gated by its own preference flag. attachContext copies both flags
 * from PrefUtils into the base class value store, and the handlers read them back from there, so a
 * preference change takes effect only after attachContext runs again. A single record goes out
 * with markSyncedOnSuccess, which marks its row in SmartCardDataSource on a SUCCESS reply. A batch
 * uses responseListener alone, so its rows are not marked here. Mapped replies and request errors
 * are shown as toasts.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrorel.sc.dp.synchronize.JsonRequestWrapper;
import com.zalrorel.sc.dp.synchronize.JsonSychroRequest;
import com.zalrorel.sc.dp.synchronize.JsonSyncResponse;
import com.zalrorel.sc.dp.synchronize.ServerSideException;
import com.zalrorel.sc.fta.JsonResponse;
import com.zalrorel.sc.mykad.R;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONObject;

public class SyncDataProcessor extends AbstractDataProcessor {
    private JsonRequestSender syncApi;
    private SmartCardDataSource syncTracker;
    /**
     * Static keys under which attachContext stores the two flags; every instance uses the same key
     * strings.
     */
    private static String enableSaveKey = "pref_onSaveEnable";
    private static String xDaysKey = "pref_onXDays";
    private Context context;

    public SyncDataProcessor(DataProcessorListener listener, Context context) {
        super.setName("SYNC");
        this.listener = listener;
        // Runs before this.context is assigned, which works because it reads only its parameter;
        // the toasts use the field set below.
        attachContext(context);
        this.syncApi = new ServerSyncApi(context);
        this.syncTracker = new SmartCardDataSource(context);
        // Opened once here so markSyncedOnSuccess can write to it whenever a reply arrives.
        this.syncTracker.open();
        this.context = context;
    }

    @Override
    public void attachContext(Context context) {
        putValue(enableSaveKey, PrefUtils.getSyncOnSaved(context));
        putValue(xDaysKey, PrefUtils.isOnXDayEnabled(context));
    }

    /**
     * Send ScData to Server for Sync and mark the record as synced
     **/
    @Override
    public void handleRecord(ReaderConfig readerConfig) {
        // Unboxes the stored value, so attachContext must have stored a non-null Boolean under
        // this key.
        boolean onSavedEnabled = (Boolean) getValue(enableSaveKey);
        Log.d("SynchronizeDataProcessor", "onSavedEnabled: " + onSavedEnabled);
        if (!onSavedEnabled) {
            Log.d("SynchronizeDataProcessor", "onSaved not Enabled: " + onSavedEnabled);
            return;
        }
        // A null record is skipped without logging, after the flag check has passed.
        if (readerConfig != null) {
            JsonSychroRequest jsonSynchronizeRequest = new JsonSychroRequest(readerConfig);
            JsonRequestWrapper jsonSynchronizeRequestWrapper = new JsonRequestWrapper();
            jsonSynchronizeRequestWrapper.add(jsonSynchronizeRequest);
            // Failures while serializing or queuing, such as the JSONException from
            // ServerSyncApi's array check, are only logged; nothing is sent and no toast appears.
            try {
                syncApi.sendJsonRequest(jsonSynchronizeRequestWrapper, markSyncedOnSuccess(readerConfig), errorListener);
            } catch (ServerSideException e) {
                Log.e("SynchronizeDataProcessor", "ServerSideException|JsonSynchronizeRequest:" + e.getMessage());
            } catch (Exception e) {
                Log.e("SynchronizeDataProcessor", "Exception|JsonSynchronizeRequest:" + e.getMessage());
            }
        }
    }

    @Override
    public void handleBatch(List<ReaderConfig> records) {
        Log.d("SynchronizeDataProcessor", "onScheduleSavedData ");
        boolean onXDaySyncEnabled = (Boolean) getValue(xDaysKey);
        if (!onXDaySyncEnabled) {
            Log.d("SynchronizeDataProcessor", "onScheduleSavedData|onXDaySyncNotEnabled: " + onXDaySyncEnabled);
            return;
        }
        // Build Request
        if (records != null && onXDaySyncEnabled) {
            JsonRequestWrapper jsonSynchronizeRequestWrapper = new JsonRequestWrapper();
            Log.d("SynchronizeDataProcessor", "onScheduleSavedData|onXDaySyncEnabled "+ onXDaySyncEnabled);
            for (ReaderConfig dataRecord : records) {
                JsonSychroRequest jsonSynchronizeRequest = new JsonSychroRequest(dataRecord);
                jsonSynchronizeRequestWrapper.add(jsonSynchronizeRequest);
            }
            try {
                // responseListener is used directly here, so a successful batch shows a toast but
                // does not mark its rows synced.
                syncApi.sendJsonRequest(jsonSynchronizeRequestWrapper, responseListener,
                        errorListener);
            } catch (ServerSideException e) {
                Log.e("SynchronizeDataProcessor", "ServerSideException|JsonSynchronizeRequest:" + e.getMessage());
            } catch (Exception e) {
                Log.e("SynchronizeDataProcessor", "Exception|JsonSynchronizeRequest:" + e.getMessage());
            }
        }
    }

    @Override
    public void finish() {

    }

    @Override
    public Object[] collectValues() {
        return null;
    }

    /**
     * Shared by both send paths: it maps the reply to JsonSyncResponse and shows a success toast
     * for the SUCCESS status, or the server's status message otherwise.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject jsonObjectResponse) {
            Log.d("SynchronizeDataProcessor", "onSavedData|response|" + jsonObjectResponse);
            JsonResponse responseJson = null;
            JsonMapper jsonMapper = new JsonMapper();
            try {
                // Mapping errors are only logged, so a reply that cannot be mapped shows no toast.
                responseJson = jsonMapper.fromJson(jsonObjectResponse.toString(), JsonSyncResponse.class);
                Log.d("SynchronizeDataProcessor", "JsonSyncResponse|response:" + responseJson.getStatus());
                // TextUtils.equals treats a null status as unequal, so a reply without a status
                // takes the else branch.
                if (TextUtils.equals(JsonResponse.JSON_STATUS.SUCCESS.getStatus(), responseJson.getStatus())) {
                    Toast.makeText(context, R.string.success_activation, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, responseJson.getStatusMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (JsonParseException e) {
                Log.e("SynchronizeDataProcessor", "JsonParseException|response:" + e.getMessage());
            } catch (JsonMappingException e) {
                Log.e("SynchronizeDataProcessor", "JsonMappingException|response:" + e.getMessage());
            } catch (IOException e) {
                Log.e("SynchronizeDataProcessor", "IOException|response:" + e.getMessage());
            }
        }
    };
    /**
     * Marks the sent record synced once the server answers with the SUCCESS status, then hands
     * the reply to responseListener. The row id, as text, is the key passed to markSynced.
     * After an error nothing is marked, so a later daily sync sends the record again.
     */
    private Response.Listener<JSONObject> markSyncedOnSuccess(final ReaderConfig sent) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObjectResponse) {
                // Reads the raw reply with optString, which gives an empty string when status is
                // missing, so such a reply marks nothing. Because this check comes before
                // responseListener, marking does not depend on that listener's own mapping
                // succeeding.
                if (TextUtils.equals(JsonResponse.JSON_STATUS.SUCCESS.getStatus(), jsonObjectResponse.optString("status"))) {
                    syncTracker.markSynced(String.valueOf(sent.getId()));
                }
                responseListener.onResponse(jsonObjectResponse);
            }
        };
    }

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            Log.e("SynchronizeDataProcessor", "onErrorResponse|errorListener:" + error.getMessage());

            // getMessage can be null, which makes the toast read "Error ! null".
            Toast.makeText(context, "Error ! " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void handleValues(Object... params) {
    }
}
