/*
 * Sends card data through the device's mail app in two cases: handleRecord mails one saved record
 * with its files when the on-save switch is on, and handleValues mails a CSV file passed on by
 * another processor when the batch switch is on. Both build their intent in send, addressed to the
 * recipient list. Settings are copied into the value store on each attach and read from there.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Strings;
import com.zalrorel.sc.dp.DataProcessorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Processor named "EMAIL": mails a saved record, or a CSV file handed on by the CSV processor, to
 * the email_to recipients through the device's mail app.
 */
public class EmailDataProcessor extends AbstractDataProcessor {
    /**
     * Keys into the processor's value store for the two switches, the recipient list and the
     * sender account.
     */
    private static String onSaveKey = "onSave_email";
    private static String batchCsvKey = "batch_csv_email";
    private static String recipientsKey = "email_to";
    private static String senderKey = "prefAccount";
    private Context context;

    public EmailDataProcessor(DataProcessorListener listener, Context context) {
        super.setName("EMAIL");
        this.listener = listener;
        attachContext(context);
    }

    /**
     * Only the application context is kept; settings are snapshotted, so a change takes effect at
     * the next attach.
     */
    @Override
    public void attachContext(Context context) {
        this.context = context.getApplicationContext();
        putValue(onSaveKey, PrefUtils.isOnSaveEmail(context));
        putValue(batchCsvKey, PrefUtils.isBatchCsvEmail(context));
        putValue(recipientsKey, PrefUtils.getEmailTo(context));
        putValue(senderKey, PrefUtils.getPrefAccount(context));
    }

    /**
     * Mail goes out only when both the recipient list and the sender account are non-empty.
     */
    private boolean canSend() {
        return !TextUtils.isEmpty((String) getValue(recipientsKey)) && !TextUtils.isEmpty((String) getValue(senderKey));
    }

    @Override
    public void handleRecord(ReaderConfig record) throws DataProcessorException {
        // A null record, the on-save switch off, or a missing recipient or sender ends here with
        // nothing sent or marked.
        if (record == null || !(Boolean) getValue(onSaveKey) || !canSend()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append("Name: ").append(Strings.nullToEmpty(record.getName())).append('\n')
                .append("NRIC: ").append(Strings.nullToEmpty(record.getNric())).append('\n')
                .append("Old IC: ").append(Strings.nullToEmpty(record.getOldIc())).append('\n')
                .append("Date of birth: ").append(Strings.nullToEmpty(record.getDateOfBirth())).append('\n')
                .append("Place of birth: ").append(Strings.nullToEmpty(record.getPlaceOfBirth())).append('\n')
                .append("Gender: ").append(Strings.nullToEmpty(record.getGender())).append('\n')
                .append("Address: ").append(Strings.nullToEmpty(record.getAddress1())).append(", ").append(Strings.nullToEmpty(record.getAddress2()))
                .append(", ").append(Strings.nullToEmpty(record.getAddress3())).append('\n')
                .append("Postcode: ").append(Strings.nullToEmpty(record.getPostcode())).append('\n')
                .append("City: ").append(Strings.nullToEmpty(record.getCity())).append('\n')
                .append("State: ").append(Strings.nullToEmpty(record.getState())).append('\n')
                .append("Race: ").append(Strings.nullToEmpty(record.getRace())).append('\n')
                .append("Religion: ").append(Strings.nullToEmpty(record.getReligion())).append('\n')
                .append("Citizenship: ").append(Strings.nullToEmpty(record.getCitizenship())).append('\n')
                .append("Date of issue: ").append(Strings.nullToEmpty(record.getDateOfIssue())).append('\n')
                .append("East Malaysian origin: ").append(Strings.nullToEmpty(record.getEastMalaysiaOrigin())).append('\n')
                .append("Hand code: ").append(Strings.nullToEmpty(record.getHandCode())).append('\n')
                .append("Note: ").append(Strings.nullToEmpty(record.getNote())).append('\n')
                .append("Location: ").append(Strings.nullToEmpty(record.getLocation())).append('\n');
        String[] files = record.getFiles();
        send("MyKad record: " + record.getName(), text.toString(), files == null ? new String[0] : files);
        // The record is marked as emailed once the mail app is started; starting the intent gives
        // no word on whether the mail was actually sent.
        SmartCardDataSource dataSource = new SmartCardDataSource(context);
        dataSource.open();
        dataSource.markEmailed(String.valueOf(record.getId()));
        dataSource.close();
    }

    @Override
    public void handleBatch(List<ReaderConfig> batch) {
    }

    /**
     * Values from the CSV processor: the path of the CSV file just written.
     */
    @Override
    public void handleValues(Object... values) throws DataProcessorException {
        // Values are ignored when empty, when the batch switch is off, or when recipient or sender
        // is missing.
        if (values == null || values.length == 0 || !(Boolean) getValue(batchCsvKey) || !canSend()) {
            return;
        }
        // Only the first value is used, as a file path; the subject carries the file's name.
        String path = String.valueOf(values[0]);
        send("MyKad CSV: " + new File(path).getName(), "MyKad records exported to CSV.", new String[]{path});
    }

    private void send(String subject, String text, String[] files) {
        ArrayList<Uri> attachments = new ArrayList<Uri>();
        for (String file : files) {
            attachments.add(Uri.fromFile(new File(file)));
        }
        // One or no attachment uses ACTION_SEND, more than one ACTION_SEND_MULTIPLE.
        Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        // With attachments the type is a generic binary one; with none, plain text.
        intent.setType(attachments.isEmpty() ? "text/plain" : "application/octet-stream");
        // Recipients are split on commas or semicolons with surrounding spaces dropped, so "a,
        // b;c" gives three entries.
        intent.putExtra(Intent.EXTRA_EMAIL, ((String) getValue(recipientsKey)).split("\\s*[,;]\\s*"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A single attachment goes as one Uri, several as a list, matching the action chosen
        // above.
        if (attachments.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
        } else if (attachments.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        // The new-task flag is needed because the activity is started from the application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("EmailDataProcessor", "send|" + subject);
        context.startActivity(intent);
    }

    @Override
    public Object[] collectValues() {
        // This processor gives no values to pass on.
        return null;
    }

    @Override
    public void finish() {
    }
}
