/*
 * Hands one ReaderConfig to the application's processRecord on a background thread while a
 * progress dialog is shown. Back on the UI thread it dismisses the dialog and shows an error toast
 * when processing threw. The Integer result carries the outcome between the two threads: 1 for
 * success, 0 for a caught exception.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalrorel.sc.SmartcardApplication;

/**
 * Runs the licensed processors (email, sync) on a saved record off the UI thread behind a progress
 * dialog.
 */
public class SaveMyKadFormAsyncTask extends AsyncTask<ReaderConfig, Boolean, Integer> {
    private static String TAG = "SaveMyKadFormAsyncTask";
    private ProgressDialog progressDialog;
    private SmartcardApplication app;
    private Context context;

    public SaveMyKadFormAsyncTask(Activity context) {
        this.progressDialog = new ProgressDialog(context);
        this.context = context;
        // The cast needs the activity's Application to be a SmartcardApplication; any other type
        // makes the constructor throw ClassCastException.
        this.app = (SmartcardApplication) context.getApplication();
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage("Processing record...");
        this.progressDialog.show();
    }

    /**
     * Returns 1 on success and 0 when a processor fails.
     */
    @Override
    protected Integer doInBackground(ReaderConfig... records) {
        try {
            // Only the first argument is processed. Executing with no arguments makes records[0]
            // throw inside the try, so the task reports 0.
            this.app.processRecord(records[0]);
            return 1;
        } catch (Exception ex) {
            Log.e(TAG, "processRecord", ex);
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (result == 0) {
            Toast.makeText(this.context, "Error in processing the record", Toast.LENGTH_LONG).show();
        }
    }
}
