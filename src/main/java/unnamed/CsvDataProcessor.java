/*
 * Exports a batch of records as one CSV file: handleBatch writes a header and one row per record,
 * stores the file's path, and marks the matching stored records as exported. The folder is read
 * from preferences whenever a context is attached, and collectValues later returns the path so the
 * processor's children get it. Single records and incoming values are ignored.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Strings;
import com.zalrorel.sc.dp.DataProcessorException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Processor named "CSV": writes each batch of logged changes to one CSV file in
 * {external storage}/{csv_filepath} and hands the file's path to its children.
 */
public class CsvDataProcessor extends AbstractDataProcessor {
    /**
     * Keys into the processor's value store: the folder setting and the path of the last file
     * written.
     */
    private static String folderKey = "csv_filepath";
    private static String fileKey = "csv_file";
    private static final String[] HEADER = {SmartCardDbHelper.COLUMN_CREATED_DATE, SmartCardDbHelper.COLUMN_NAME,
            SmartCardDbHelper.COLUMN_NRIC, SmartCardDbHelper.COLUMN_OLD_IC, SmartCardDbHelper.COLUMN_DATE_OF_BIRTH,
            SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, SmartCardDbHelper.COLUMN_GENDER, SmartCardDbHelper.COLUMN_ADDRESS1,
            SmartCardDbHelper.COLUMN_ADDRESS2, SmartCardDbHelper.COLUMN_ADDRESS3, SmartCardDbHelper.COLUMN_POSTCODE,
            SmartCardDbHelper.COLUMN_CITY, SmartCardDbHelper.COLUMN_STATE, SmartCardDbHelper.COLUMN_RACE,
            SmartCardDbHelper.COLUMN_RELIGION, SmartCardDbHelper.COLUMN_CITIZENSHIP, SmartCardDbHelper.COLUMN_DATE_OF_ISSUE,
            SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, SmartCardDbHelper.COLUMN_HAND_CODE,
            SmartCardDbHelper.COLUMN_IC_IMAGE_PATH, SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH,
            SmartCardDbHelper.COLUMN_PROCESS_STATUS};
    private Context context;

    public CsvDataProcessor(DataProcessorListener listener, Context context) {
        super.setName("CSV");
        this.listener = listener;
        attachContext(context);
    }

    /**
     * The application context is kept so the processor does not hold on to an activity; the folder
     * setting is read again on each attach.
     */
    @Override
    public void attachContext(Context context) {
        this.context = context.getApplicationContext();
        putValue(folderKey, PrefUtils.getCsvFilePath(context));
    }

    /**
     * Single saves are not exported; CSV files are made per batch.
     */
    @Override
    public void handleRecord(ReaderConfig record) throws DataProcessorException {
    }

    @Override
    public void handleBatch(List<ReaderConfig> batch) {
        // Cleared first so a skipped or failed batch makes collectValues return nothing rather
        // than an earlier file's path.
        putValue(fileKey, null);
        String folder = (String) getValue(folderKey);
        // An empty batch or an unset folder ends the batch with no file and no marking.
        if (batch == null || batch.isEmpty() || folder == null || folder.isEmpty()) {
            Log.d("CsvDataProcessor", "nothing to export or no folder set");
            return;
        }
        File directory = new File(Environment.getExternalStorageDirectory(), folder);
        directory.mkdirs();
        // The name carries a time stamp to the second; FileWriter replaces an existing file of the
        // same name.
        File file = new File(directory, "mykad_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".csv");
        try (Writer writer = new FileWriter(file)) {
            writeRow(writer, HEADER);
            for (ReaderConfig r : batch) {
                writeRow(writer, new String[]{r.getCreatedDate(), r.getName(), r.getNric(), r.getOldIc(),
                        r.getDateOfBirth(), r.getPlaceOfBirth(), r.getGender(), r.getAddress1(), r.getAddress2(),
                        r.getAddress3(), r.getPostcode(), r.getCity(), r.getState(), r.getRace(),
                        r.getReligion(), r.getCitizenship(), r.getDateOfIssue(), r.getEastMalaysiaOrigin(), r.getHandCode(),
                        r.getIcImagePath(), r.getCameraImagePath(), r.getNote()});
            }
            // The path is stored and records marked only after every row is written without an
            // IOException; on failure the path stays cleared.
            putValue(fileKey, file.getAbsolutePath());
            markExported(batch);
        } catch (IOException e) {
            Log.e("CsvDataProcessor", "writing " + file, e);
        }
    }

    /**
     * Log rows carry the NRIC but not the record's id, so every record with a written NRIC gets
     * its CSV date, which a purge by CSV date reads.
     */
    private void markExported(List<ReaderConfig> batch) {
        SmartCardDataSource dataSource = new SmartCardDataSource(context);
        dataSource.open();
        // A record saved and then updated has two log rows; it is looked up once.
        Set<String> nrics = new LinkedHashSet<String>();
        for (ReaderConfig r : batch) {
            nrics.add(r.getNric());
        }
        for (String nric : nrics) {
            for (ReaderConfig card : dataSource.searchSmartCards(nric, "", false, dataSource.countSearchResults(nric) / 10 + 1)) {
                // Only results whose NRIC is exactly the logged one are marked.
                if (nric.equals(card.getNric())) {
                    dataSource.markCsvGenerated(String.valueOf(card.getId()));
                }
            }
        }
        dataSource.close();
    }

    private void writeRow(Writer writer, String[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            // A null value is written as an empty field.
            String value = Strings.nullToEmpty(values[i]);
            // Values with a comma, quote or line feed are wrapped in quotes with inner quotes
            // doubled, so a"b is written as "a""b".
            if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            // A comma goes before every value but the first, and each row ends with a single line
            // feed.
            writer.write(i == 0 ? value : "," + value);
        }
        writer.write("\n");
    }

    @Override
    public void handleValues(Object... values) throws DataProcessorException {
    }

    /**
     * The written file's path, or nothing when no file was written.
     */
    @Override
    public Object[] collectValues() {
        Object file = getValue(fileKey);
        return file == null ? new Object[0] : new Object[]{file};
    }

    @Override
    public void finish() {
    }
}
