/*
 * Saves a list of reader records on a background thread while a progress dialog is shown, then
 * dismisses the dialog and shows a toast with the outcome. onPreExecute shows the dialog,
 * doInBackground hands the first list to the application's saveRecords, and onPostExecute maps the
 * returned code to a message.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalrorel.sc.SmartcardApplication;

import java.util.List;

public class CsvBatchTask extends AsyncTask<List<ReaderConfig>, Boolean, Integer> {
    private static String TAG = "CSVAsyncTask";
    private ProgressDialog progressDialog;
    SmartcardApplication app;
    private Context context;

    @Override
    protected Integer doInBackground(List<ReaderConfig>... readerConfigs) {
        return this.runBatch(readerConfigs);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    /**
     * Needs the activity for the progress dialog and the application object.
     *
     * @param context
     */
    public CsvBatchTask(Activity context){
        // The activity serves as the dialog's context and as the source of the application object.
        this.progressDialog = new ProgressDialog(context);
        this.context = context;
        this.app = (SmartcardApplication) context.getApplication();
    }

    @Override
    protected void onPreExecute(){
        this.progressDialog.setMessage("Running batch job...");
        this.progressDialog.show();
    }

    /**
     * Only the first list argument is used; any exception from saveRecords becomes result 0,
     * otherwise the result is 1.
     */
    protected Integer runBatch(List<ReaderConfig>... readerConfigs){
        try {
            this.app.saveRecords(readerConfigs[0]);
            return 1;
        }
        catch(Exception ex){
            return 0;
        }
    }

    protected void showResult(Integer result){
        Log.d(TAG, "send email|result: " + result);
        // Results 0 and 3 give the same error toast, and any other value leaves the dialog showing
        // and shows no toast.
        if(result == 1){
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Toast.makeText(this.context, "Batch job completed successfully", Toast.LENGTH_LONG).show();
        }
        else if(result == 0){
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Toast.makeText(this.context, "Error in running batch job", Toast.LENGTH_LONG).show();
        }
        else if(result == 3){
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Toast.makeText(this.context, "Error in running batch job", Toast.LENGTH_LONG).show();
        }
    }
}
