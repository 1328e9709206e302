/*
 * Defines the table and column names that SmartCardDataSource uses and creates the SQLite database
 * holding two tables: the card records and a log of changes to them. onCreate runs both CREATE
 * statements on a new database. onUpgrade runs when the stored version is lower than
 * DATABASE_VERSION; it drops both tables and recreates them, so every stored card and log row is
 * lost. The name constants are the only link between the SQL here and the queries in
 * SmartCardDataSource.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SmartCardDbHelper extends SQLiteOpenHelper {

    public static final String SMART_CARD_TABLE = "smartcard_details";
    /**
     * The column constants are shared by both tables wherever a column appears in each, such as
     * id, created_date, name and note.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATED_DATE = "created_date";
    public static final String COLUMN_MODIFIED_DATE = "modified_date";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NRIC = "nric";
    public static final String COLUMN_OLD_IC = "oldIc";
    public static final String COLUMN_DATE_OF_BIRTH = "dateOfBirth";
    public static final String COLUMN_PLACE_OF_BIRTH = "placeOfBirth";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_ADDRESS1 = "address1";
    public static final String COLUMN_ADDRESS2 = "address2";
    public static final String COLUMN_ADDRESS3 = "address3";
    public static final String COLUMN_POSTCODE = "postcode";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_RACE = "race";
    public static final String COLUMN_RELIGION = "religion";
    public static final String COLUMN_CITIZENSHIP = "citizenship";
    public static final String COLUMN_DATE_OF_ISSUE = "dateOfIssue";
    public static final String COLUMN_EAST_MALAYSIA_ORIGIN = "eastMalaysiaOrigin";
    public static final String COLUMN_HAND_CODE = "handCode";
    public static final String COLUMN_IC_IMAGE_PATH = "icImagePath";
    public static final String COLUMN_CAMERA_IMAGE_PATH = "cameraImagePath";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_ON_SAVE_DATE = "onSaveDate";
    public static final String COLUMN_ON_BATCH_DATE = "onBatchDate";
    public static final String COLUMN_IS_PROCESSED = "isProcessed";
    public static final String COLUMN_IS_SYNC = "isSync";
    /**
     * Declared integer while the other flags are text; markDeleted writes 1 and the queries test
     * for '1'.
     */
    public static final String COLUMN_IS_DELETED = "isDeleted";
    public static final String COLUMN_ON_EMAIL_DATE = "onEmailDate";
    public static final String COLUMN_ON_CSV_GENERATE_DATE = "onCSVGenerateDate";



    /**
     * The log table reuses the card column names and adds processStatus, which holds new, update
     * or delete as written by SmartCardDataSource.
     */
    public static final String SMART_CARD_PROCESS_LOG_TABLE = "smartcard_process_logs";
    public static final String COLUMN_PROCESS_STATUS = "processStatus";

    private static final String DATABASE_NAME = "smartcard.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which erases all stored data.
     */
    private static final int DATABASE_VERSION = 16;

    // Database creation sql statement
    private static final String SMART_CARD_TABLE_CREATE = "create table "
            + SMART_CARD_TABLE + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_CREATED_DATE + " text not null, "
            + COLUMN_MODIFIED_DATE + " text not null, "
            + COLUMN_NAME
            + " text not null, " + COLUMN_NRIC + " text not null, "
            + COLUMN_OLD_IC + " text, "
            + COLUMN_DATE_OF_BIRTH + " text not null, "
            + COLUMN_PLACE_OF_BIRTH + " text not null, "
            + COLUMN_GENDER + " text not null, "
            + COLUMN_ADDRESS1 + " text not null, "
            + COLUMN_ADDRESS2 + " text not null, "
            + COLUMN_ADDRESS3 + " text, "
            + COLUMN_POSTCODE + " text not null, "
            + COLUMN_CITY + " text not null, "
            + COLUMN_STATE + " text not null, "
            + COLUMN_RACE + " text not null, "
            + COLUMN_RELIGION + " text not null, "
            + COLUMN_CITIZENSHIP + " text not null, "
            + COLUMN_DATE_OF_ISSUE + " text not null, "
            + COLUMN_EAST_MALAYSIA_ORIGIN + " text, "
            + COLUMN_HAND_CODE + " text, "
            + COLUMN_IC_IMAGE_PATH + " text, "
            + COLUMN_CAMERA_IMAGE_PATH + " text, "
            + COLUMN_NOTE + " text, "
            + COLUMN_LOCATION + " text, "
            + COLUMN_ON_SAVE_DATE + " text, "
            + COLUMN_ON_BATCH_DATE + " text, "
            + COLUMN_ON_EMAIL_DATE + " text, "
            + COLUMN_ON_CSV_GENERATE_DATE + " text, "
            + COLUMN_IS_PROCESSED + " text,"
            + COLUMN_IS_SYNC + " text,"
            + COLUMN_IS_DELETED + " integer );";


    /**
     * Has the card table's columns except modified date, the save, batch, email and CSV dates and
     * the three flags, and adds processStatus. Its not null columns mean a card lacking name,
     * nric, dateOfBirth or a similar field cannot be logged; insert then returns -1.
     */
    private static final String SMART_CARD_PROCESS_LOG_TABLE_CREATE = "create table "
            + SMART_CARD_PROCESS_LOG_TABLE + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_CREATED_DATE + " text not null, "
            + COLUMN_NAME
            + " text not null, " + COLUMN_NRIC + " text not null, "
            + COLUMN_OLD_IC + " text, "
            + COLUMN_DATE_OF_BIRTH + " text not null, "
            + COLUMN_PLACE_OF_BIRTH + " text not null, "
            + COLUMN_GENDER + " text not null, "
            + COLUMN_ADDRESS1 + " text not null, "
            + COLUMN_ADDRESS2 + " text not null, "
            + COLUMN_ADDRESS3 + " text, "
            + COLUMN_POSTCODE + " text not null, "
            + COLUMN_CITY + " text not null, "
            + COLUMN_STATE + " text not null, "
            + COLUMN_RACE + " text not null, "
            + COLUMN_RELIGION + " text not null, "
            + COLUMN_CITIZENSHIP + " text not null, "
            + COLUMN_DATE_OF_ISSUE + " text not null, "
            + COLUMN_EAST_MALAYSIA_ORIGIN + " text, "
            + COLUMN_HAND_CODE + " text, "
            + COLUMN_IC_IMAGE_PATH + " text, "
            + COLUMN_CAMERA_IMAGE_PATH + " text, "
            + COLUMN_NOTE + " text, "
            + COLUMN_LOCATION + " text, "
            + COLUMN_PROCESS_STATUS + " text );";

    /**
     * Opening is lazy: the file is created or upgraded when a database is first requested, as
     * SmartCardDataSource.open does with getWritableDatabase.
     */
    public SmartCardDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SMART_CARD_TABLE_CREATE);
        database.execSQL(SMART_CARD_PROCESS_LOG_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SmartCardDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + SMART_CARD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SMART_CARD_PROCESS_LOG_TABLE);
        onCreate(db);
    }

}
