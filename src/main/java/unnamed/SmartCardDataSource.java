/*
 * Stores scanned card records in SQLite through SmartCardDbHelper and keeps a second table that
 * logs each save, update and delete. saveSmartCard, updateSmartCard and deleteSmartCard each write
 * a log row with status new, update or delete. Deletion only sets isDeleted; purgeDeleted removes
 * the row later, and takeProcessLogs runs it after draining the log. Searches skip soft-deleted
 * rows, while the age-based count, sync and delete methods compare a date column against SQLite's
 * datetime with a day offset. open must be called before any other method, since every query uses
 * the database it sets.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartCardDataSource {

    /**
     * Null until open runs; every query and update below goes through it.
     */
    private SQLiteDatabase database;
    private SmartCardDbHelper dbHelper;
    /**
     * The order here fixes the cursor index of each column in cursorToSmartCard, so adding or
     * moving a column means changing those indexes too; position 30 is onCSVGenerateDate.
     */
    private String[] detailColumns = {SmartCardDbHelper.COLUMN_ID, SmartCardDbHelper.COLUMN_CREATED_DATE,
            SmartCardDbHelper.COLUMN_MODIFIED_DATE, SmartCardDbHelper.COLUMN_NAME,
            SmartCardDbHelper.COLUMN_NRIC, SmartCardDbHelper.COLUMN_OLD_IC,
            SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH,
            SmartCardDbHelper.COLUMN_GENDER, SmartCardDbHelper.COLUMN_ADDRESS1,
            SmartCardDbHelper.COLUMN_ADDRESS2, SmartCardDbHelper.COLUMN_ADDRESS3,
            SmartCardDbHelper.COLUMN_POSTCODE, SmartCardDbHelper.COLUMN_CITY,
            SmartCardDbHelper.COLUMN_STATE, SmartCardDbHelper.COLUMN_RACE,
            SmartCardDbHelper.COLUMN_RELIGION, SmartCardDbHelper.COLUMN_CITIZENSHIP,
            SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN,
            SmartCardDbHelper.COLUMN_HAND_CODE, SmartCardDbHelper.COLUMN_IC_IMAGE_PATH,
            SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH, SmartCardDbHelper.COLUMN_NOTE,
            SmartCardDbHelper.COLUMN_LOCATION, SmartCardDbHelper.COLUMN_ON_SAVE_DATE,
            SmartCardDbHelper.COLUMN_ON_BATCH_DATE, SmartCardDbHelper.COLUMN_IS_PROCESSED,
            SmartCardDbHelper.COLUMN_IS_SYNC,
            SmartCardDbHelper.COLUMN_ON_EMAIL_DATE,
            SmartCardDbHelper.COLUMN_ON_CSV_GENERATE_DATE
    };


    /**
     * Projection for the log table. Its order matches the indexes in cursorToProcessLog, with
     * processStatus last at 22. The log table's note and location columns are not part of it.
     */
    private String[] logColumns = {SmartCardDbHelper.COLUMN_ID, SmartCardDbHelper.COLUMN_CREATED_DATE,
            SmartCardDbHelper.COLUMN_NAME, SmartCardDbHelper.COLUMN_NRIC, SmartCardDbHelper.COLUMN_OLD_IC,
            SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH,
            SmartCardDbHelper.COLUMN_GENDER, SmartCardDbHelper.COLUMN_ADDRESS1,
            SmartCardDbHelper.COLUMN_ADDRESS2, SmartCardDbHelper.COLUMN_ADDRESS3,
            SmartCardDbHelper.COLUMN_POSTCODE, SmartCardDbHelper.COLUMN_CITY,
            SmartCardDbHelper.COLUMN_STATE, SmartCardDbHelper.COLUMN_RACE,
            SmartCardDbHelper.COLUMN_RELIGION, SmartCardDbHelper.COLUMN_CITIZENSHIP,
            SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN,
            SmartCardDbHelper.COLUMN_HAND_CODE, SmartCardDbHelper.COLUMN_IC_IMAGE_PATH,
            SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH,
            SmartCardDbHelper.COLUMN_PROCESS_STATUS
    };

    public SmartCardDataSource(Context context) {
        dbHelper = new SmartCardDbHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's database. The database field still points at the closed handle until
     * open is called again.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts a new row, reads it back and logs it with status new. Returns null, with no log row,
     * when insert returns -1. SQLiteDatabase.insert does that on failure, for example a null in a
     * not null column such as name, nric or createdDate.
     */
    public ReaderConfig saveSmartCard(ReaderConfig smartCard) {
        ContentValues smartCardValues = new ContentValues();
        Log.d("SmartCardDataSource", "saveSmartCardDetail():" + smartCard.getModifiedDate());
        Log.d("SmartCardDataSource", "saveSmartCardDetail()|name:" + smartCard.getName());
        // getUnsyncedCards and countUnsynced compare createdDate as text with datetime(). They
        // order correctly only if the caller supplies the same yyyy-MM-dd HH:mm:ss form that
        // datetime() returns.
        smartCardValues.put(SmartCardDbHelper.COLUMN_CREATED_DATE, smartCard.getCreatedDate());
        smartCardValues.put(SmartCardDbHelper.COLUMN_MODIFIED_DATE, smartCard.getModifiedDate());
        // The getter-to-column mapping here must match cursorToSmartCard.
        smartCardValues.put(SmartCardDbHelper.COLUMN_NAME, smartCard.getName());
        smartCardValues.put(SmartCardDbHelper.COLUMN_NRIC, smartCard.getNric());
        smartCardValues.put(SmartCardDbHelper.COLUMN_OLD_IC, smartCard.getOldIc());
        smartCardValues.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, smartCard.getDateOfBirth());
        smartCardValues.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, smartCard.getPlaceOfBirth());
        smartCardValues.put(SmartCardDbHelper.COLUMN_GENDER, smartCard.getGender());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ADDRESS1, smartCard.getAddress1());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ADDRESS2, smartCard.getAddress2());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ADDRESS3, smartCard.getAddress3());
        smartCardValues.put(SmartCardDbHelper.COLUMN_POSTCODE, smartCard.getPostcode());
        smartCardValues.put(SmartCardDbHelper.COLUMN_CITY, smartCard.getCity());
        smartCardValues.put(SmartCardDbHelper.COLUMN_STATE, smartCard.getState());
        smartCardValues.put(SmartCardDbHelper.COLUMN_RACE, smartCard.getRace());
        smartCardValues.put(SmartCardDbHelper.COLUMN_RELIGION, smartCard.getReligion());
        smartCardValues.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, smartCard.getCitizenship());
        smartCardValues.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, smartCard.getDateOfIssue());
        smartCardValues.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, smartCard.getEastMalaysiaOrigin());
        smartCardValues.put(SmartCardDbHelper.COLUMN_HAND_CODE, smartCard.getHandCode());
        smartCardValues.put(SmartCardDbHelper.COLUMN_IC_IMAGE_PATH, smartCard.getIcImagePath());
        smartCardValues.put(SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH, smartCard.getCameraImagePath());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ON_SAVE_DATE, smartCard.getOnSaveDate());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ON_BATCH_DATE, smartCard.getOnBatchDate());
        smartCardValues.put(SmartCardDbHelper.COLUMN_NOTE, smartCard.getNote());
        smartCardValues.put(SmartCardDbHelper.COLUMN_LOCATION, smartCard.getLocation());
        // New rows start unprocessed, unsynced and not deleted; Android binds these Boolean values
        // as the integer 0.
        smartCardValues.put(SmartCardDbHelper.COLUMN_IS_PROCESSED, false);
        smartCardValues.put(SmartCardDbHelper.COLUMN_IS_SYNC, false);
        smartCardValues.put(SmartCardDbHelper.COLUMN_IS_DELETED, false);
        long insertId = database.insert(SmartCardDbHelper.SMART_CARD_TABLE, null, smartCardValues);
        // insert returns the new row id, or -1 on failure; autoincrement ids start at 1.
        if (insertId > 0) {
            Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns, SmartCardDbHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            ReaderConfig smartCardModel = cursorToSmartCard(cursor);
            // updateSmartCard, purgeDeleted and getUnsyncedCards use the row id as the key.
            smartCardModel.setId(insertId);
            cursor.close();
            Log.v("", "smartCardModel.getId():savedSmartCard" + smartCardModel.getId());
            ContentValues smartCardProcessLogValues = new ContentValues();

            // The log row gets its own timestamp taken now, not the card's createdDate, so
            // takeProcessLogs orders entries by when each change happened.
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CREATED_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NAME, smartCard.getName());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NRIC, smartCard.getNric());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_OLD_IC, smartCard.getOldIc());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, smartCard.getDateOfBirth());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, smartCard.getPlaceOfBirth());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_GENDER, smartCard.getGender());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS1, smartCard.getAddress1());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS2, smartCard.getAddress2());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS3, smartCard.getAddress3());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_POSTCODE, smartCard.getPostcode());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CITY, smartCard.getCity());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_STATE, smartCard.getState());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_RACE, smartCard.getRace());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_RELIGION, smartCard.getReligion());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, smartCard.getCitizenship());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, smartCard.getDateOfIssue());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, smartCard.getEastMalaysiaOrigin());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_HAND_CODE, smartCard.getHandCode());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_IC_IMAGE_PATH, smartCard.getIcImagePath());
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH, smartCard.getCameraImagePath());
            // Status new marks an insert; updateSmartCard writes update and deleteSmartCard writes
            // delete. The card's location, dates and flags are not copied into the log.
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_PROCESS_STATUS, "new");
            smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NOTE, smartCard.getNote());
            database.insert(SmartCardDbHelper.SMART_CARD_PROCESS_LOG_TABLE, null, smartCardProcessLogValues);
            return smartCardModel;
        } else {
            return null;
        }
    }


    /**
     * Overwrites the editable columns of the row whose id is getId(). createdDate and
     * isDeleted are left as they are. The method then re-reads the row and logs it as "update".
     */
    public ReaderConfig updateSmartCard(ReaderConfig smartCard) {
        // The columns put here are overwritten with whatever the getters return, including null. A
        // null for a not null column such as name makes the update fail.
        ContentValues smartCardValues = new ContentValues();
        smartCardValues.put(SmartCardDbHelper.COLUMN_MODIFIED_DATE, smartCard.getModifiedDate());
        smartCardValues.put(SmartCardDbHelper.COLUMN_NAME, smartCard.getName());
        smartCardValues.put(SmartCardDbHelper.COLUMN_NRIC, smartCard.getNric());
        smartCardValues.put(SmartCardDbHelper.COLUMN_OLD_IC, smartCard.getOldIc());
        smartCardValues.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, smartCard.getDateOfBirth());
        smartCardValues.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, smartCard.getPlaceOfBirth());
        smartCardValues.put(SmartCardDbHelper.COLUMN_GENDER, smartCard.getGender());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ADDRESS1, smartCard.getAddress1());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ADDRESS2, smartCard.getAddress2());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ADDRESS3, smartCard.getAddress3());
        smartCardValues.put(SmartCardDbHelper.COLUMN_POSTCODE, smartCard.getPostcode());
        smartCardValues.put(SmartCardDbHelper.COLUMN_CITY, smartCard.getCity());
        smartCardValues.put(SmartCardDbHelper.COLUMN_STATE, smartCard.getState());
        smartCardValues.put(SmartCardDbHelper.COLUMN_RACE, smartCard.getRace());
        smartCardValues.put(SmartCardDbHelper.COLUMN_RELIGION, smartCard.getReligion());
        smartCardValues.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, smartCard.getCitizenship());
        smartCardValues.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, smartCard.getDateOfIssue());
        smartCardValues.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, smartCard.getEastMalaysiaOrigin());
        smartCardValues.put(SmartCardDbHelper.COLUMN_HAND_CODE, smartCard.getHandCode());
        smartCardValues.put(SmartCardDbHelper.COLUMN_IC_IMAGE_PATH, smartCard.getIcImagePath());
        smartCardValues.put(SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH, smartCard.getCameraImagePath());
        smartCardValues.put(SmartCardDbHelper.COLUMN_NOTE, smartCard.getNote());
        smartCardValues.put(SmartCardDbHelper.COLUMN_LOCATION, smartCard.getLocation());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ON_SAVE_DATE, smartCard.getOnSaveDate());
        smartCardValues.put(SmartCardDbHelper.COLUMN_ON_BATCH_DATE, smartCard.getOnBatchDate());
        Log.e("SmartCardDataSource", "smartCard: values.get(SQLiteHelper.COLUMN_NOTE):" + smartCardValues.get(SmartCardDbHelper.COLUMN_NOTE));
        // A null isProcessed leaves the stored value unchanged; the same holds for getTag and
        // isSync below.
        if (smartCard.getIsProcessed() != null) {
          smartCardValues.put(SmartCardDbHelper.COLUMN_IS_PROCESSED, smartCard.getIsProcessed());
        }
        if (smartCard.getTag() != null) {
            smartCardValues.put(SmartCardDbHelper.COLUMN_IS_SYNC, smartCard.getTag());
          }
        database.update(SmartCardDbHelper.SMART_CARD_TABLE, smartCardValues,
                SmartCardDbHelper.COLUMN_ID + "=" + smartCard.getId(), null);
        // Re-reads the row so the returned model shows the stored values, including isProcessed
        // and isSync that were kept when the caller passed null.
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns, SmartCardDbHelper.COLUMN_ID + " = " + smartCard.getId(), null, null, null, null);
        cursor.moveToFirst();
        ReaderConfig smartCardModel = cursorToSmartCard(cursor);
        cursor.close();

        // The log row copies the caller's values, not the row just re-read.
        ContentValues smartCardProcessLogValues = new ContentValues();
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CREATED_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NAME, smartCard.getName());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NRIC, smartCard.getNric());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_OLD_IC, smartCard.getOldIc());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, smartCard.getDateOfBirth());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, smartCard.getPlaceOfBirth());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_GENDER, smartCard.getGender());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS1, smartCard.getAddress1());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS2, smartCard.getAddress2());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS3, smartCard.getAddress3());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_POSTCODE, smartCard.getPostcode());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CITY, smartCard.getCity());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_STATE, smartCard.getState());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_RACE, smartCard.getRace());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_RELIGION, smartCard.getReligion());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, smartCard.getCitizenship());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, smartCard.getDateOfIssue());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, smartCard.getEastMalaysiaOrigin());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_HAND_CODE, smartCard.getHandCode());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_IC_IMAGE_PATH, smartCard.getIcImagePath());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH, smartCard.getCameraImagePath());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_PROCESS_STATUS, "update");
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NOTE, smartCard.getNote());
        database.insert(SmartCardDbHelper.SMART_CARD_PROCESS_LOG_TABLE, null, smartCardProcessLogValues);
        return smartCardModel;
    }

    /**
     * Soft delete. It loads the row to copy its fields into a log entry with status delete, then
     * only sets isDeleted; the row stays until purgeDeleted runs. The row must exist, because its
     * fields are read before anything is written. Note and location are not copied into this log
     * entry.
     */
    public void deleteSmartCard(long Id) {
        ReaderConfig deleteRequest = getSmartCardById(String.valueOf(Id));
        ContentValues smartCardProcessLogValues = new ContentValues();
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CREATED_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NAME, deleteRequest.getName());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_NRIC, deleteRequest.getNric());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_OLD_IC, deleteRequest.getOldIc());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, deleteRequest.getDateOfBirth());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, deleteRequest.getPlaceOfBirth());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_GENDER, deleteRequest.getGender());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS1, deleteRequest.getAddress1());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS2, deleteRequest.getAddress2());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_ADDRESS3, deleteRequest.getAddress3());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_POSTCODE, deleteRequest.getPostcode());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CITY, deleteRequest.getCity());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_STATE, deleteRequest.getState());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_RACE, deleteRequest.getRace());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_RELIGION, deleteRequest.getReligion());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, deleteRequest.getCitizenship());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, deleteRequest.getDateOfIssue());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, deleteRequest.getEastMalaysiaOrigin());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_HAND_CODE, deleteRequest.getHandCode());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_IC_IMAGE_PATH, deleteRequest.getIcImagePath());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_CAMERA_IMAGE_PATH, deleteRequest.getCameraImagePath());
        smartCardProcessLogValues.put(SmartCardDbHelper.COLUMN_PROCESS_STATUS, "delete");
        database.insert(SmartCardDbHelper.SMART_CARD_PROCESS_LOG_TABLE, null, smartCardProcessLogValues);
        // Hides the row from searchSmartCards and countSearchResults, which exclude isDeleted =
        // '1'.
        markDeleted(String.valueOf(Id));
    }

    /**
     * Returns non-deleted rows whose name or nric contains KeyWord, sorted by orderColumn, or by
     * modifiedDate when orderColumn is empty. The limit grows with the page instead of using an
     * offset: pageIndex 3 gives LIMIT 30, so each call returns every row up to that page, and
     * pageIndex 0 gives LIMIT 0 and no rows.
     */
    public List<ReaderConfig> searchSmartCards(String KeyWord, String orderColumn, boolean isDescending, int pageIndex) {
        List<ReaderConfig> smartCards = new ArrayList<ReaderConfig>();
        Log.e("TAG", "getAllSmartCardList:sortBy:" + orderColumn);
        // orderColumn is concatenated into the SQL, so it must be one of the SmartCardDbHelper
        // column names; a null orderColumn throws on equals.
        String order = orderColumn.equals("") ? SmartCardDbHelper.COLUMN_MODIFIED_DATE : orderColumn;
        order += isDescending ? " DESC" : " ASC";
        // This query overload takes no limit argument, so the LIMIT is appended to the ORDER BY
        // text, for example modified_date DESC LIMIT 20.
        String limit = " LIMIT " + (pageIndex * 10);
        // KeyWord is bound as a parameter inside % wildcards, so an empty KeyWord matches every
        // non-deleted row, and a % or _ inside KeyWord also acts as a wildcard.
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns,
                "(" + SmartCardDbHelper.COLUMN_NAME + " LIKE ?  or " + SmartCardDbHelper.COLUMN_NRIC + " LIKE ? ) " + "AND "
                        + SmartCardDbHelper.COLUMN_IS_DELETED + " != '1'",
                new String[]{"%" + KeyWord + "%", "%" + KeyWord + "%"}, null, null, order + limit);
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds nothing
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReaderConfig smartCard = cursorToSmartCard(cursor);
            smartCards.add(smartCard);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return smartCards;
    }

    /**
     * Returns every log row, newest first, then empties the log table and purges soft-deleted
     * cards, so each entry is handed out once. The read must finish before clearProcessLogs runs,
     * or the entries would be lost unread.
     */
    public List<ReaderConfig> takeProcessLogs() {
        List<ReaderConfig> smartCardProcessLogs = new ArrayList<ReaderConfig>();
        // This class writes the log createdDate as yyyy-MM-dd HH:mm:ss, so text order matches time
        // order.
        String order = SmartCardDbHelper.COLUMN_CREATED_DATE + " DESC";
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_PROCESS_LOG_TABLE, logColumns,
                null, null, null, null, order);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReaderConfig smartCard = cursorToProcessLog(cursor);
            smartCardProcessLogs.add(smartCard);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        clearProcessLogs();
        purgeDeleted();
        return smartCardProcessLogs;
    }

    /**
     * Returns unsynced cards whose createdDate is at least olderThanDays days old and marks each
     * one synced as it is read, so a second call skips them. For example, olderThanDays "7" binds
     * "-7 day", and datetime('now','-7 day','localtime') gives the local time one week ago to
     * compare against.
     */
    public List<ReaderConfig> getUnsyncedCards(String olderThanDays) {
        List<ReaderConfig> smartCards = new ArrayList<ReaderConfig>();

        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns,
                SmartCardDbHelper.COLUMN_IS_SYNC + "=false" + " AND " + SmartCardDbHelper.COLUMN_CREATED_DATE + " <= datetime('now',?, 'localtime') ",
                new String[]{"-" + olderThanDays + " day"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReaderConfig smartCard = cursorToSmartCard(cursor);
            // Each row is marked on its own, while the cursor is still walking the result.
            markSynced(String.valueOf(smartCard.getId()));
            smartCards.add(smartCard);
            cursor.moveToNext();
        }
        cursor.close();
        return smartCards;
    }

    /**
     * Sets isSync for one id, which is bound as a parameter; an unknown id updates nothing.
     */
    public void markSynced(String id) {
        ContentValues smartCardValues = new ContentValues();
        smartCardValues.put(SmartCardDbHelper.COLUMN_IS_SYNC, true);
        database.update(SmartCardDbHelper.SMART_CARD_TABLE, smartCardValues,
                SmartCardDbHelper.COLUMN_ID + " = ?", new String[]{id});

    }

    /**
     * Deletes every log row; takeProcessLogs calls it after reading them.
     */
    public void clearProcessLogs() {
        database.delete(SmartCardDbHelper.SMART_CARD_PROCESS_LOG_TABLE, null, null);
    }

    /**
     * Counts rows in any state, deleted or not, whose dateColumnName value is at or before local
     * now minus olderThanDays days. dateColumnName goes into the SQL text, so it must be a column
     * name. Rows with null in that column never match.
     */
    public int countOlderThan(String olderThanDays, String dateColumnName) {
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns,
                dateColumnName + " <= " + "datetime('now',?, 'localtime') ",
                new String[]{"-" + olderThanDays + " day"}, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Hard-deletes each row that has isDeleted set, issuing one delete per row id. isDeleted has
     * integer affinity, so the text '1' compares equal to the 1 stored for true.
     */
    public void purgeDeleted() {
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns,
                SmartCardDbHelper.COLUMN_IS_DELETED + " = " + "'1' ",
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReaderConfig smartCard = cursorToSmartCard(cursor);
            database.delete(SmartCardDbHelper.SMART_CARD_TABLE, SmartCardDbHelper.COLUMN_ID + " = " + smartCard.getId(), null);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Soft delete used by deleteSmartCard; true is stored as 1, which the searches and
     * purgeDeleted test for.
     */
    public void markDeleted(String id) {
        ContentValues smartCardValues = new ContentValues();
        smartCardValues.put(SmartCardDbHelper.COLUMN_IS_DELETED, true);
        database.update(SmartCardDbHelper.SMART_CARD_TABLE, smartCardValues, SmartCardDbHelper.COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * Stamps the current local time in the yyyy-MM-dd HH:mm:ss pattern that the purge compares
     * with datetime(); markCsvGenerated does the same for its own column.
     */
    public void markEmailed(String id) {
        ContentValues smartCardValues = new ContentValues();
        smartCardValues.put(SmartCardDbHelper.COLUMN_ON_EMAIL_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        database.update(SmartCardDbHelper.SMART_CARD_TABLE, smartCardValues, SmartCardDbHelper.COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * The id is bound as a parameter, so an unknown id simply updates nothing.
     */
    public void markCsvGenerated(String id) {
        ContentValues smartCardValues = new ContentValues();
        smartCardValues.put(SmartCardDbHelper.COLUMN_ON_CSV_GENERATE_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        database.update(SmartCardDbHelper.SMART_CARD_TABLE, smartCardValues, SmartCardDbHelper.COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * Uses the same filter as getUnsyncedCards but only counts and marks nothing, so calling it
     * does not change which rows getUnsyncedCards returns.
     */
    public int countUnsynced(String olderThanDays) {
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns,
                SmartCardDbHelper.COLUMN_IS_SYNC + "=false" + " AND " + SmartCardDbHelper.COLUMN_CREATED_DATE + " <= datetime('now',?, 'localtime') ",
                new String[]{"-" + olderThanDays + " day"}, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Uses the same filter as searchSmartCards without order or limit, giving the full total for
     * paging. The cursor is never moved, because getCount alone gives the number.
     */
    public int countSearchResults(String keyWord) {

        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns,
                "(" + SmartCardDbHelper.COLUMN_NAME + " LIKE ?  or " + SmartCardDbHelper.COLUMN_NRIC + " LIKE ? ) " + "AND "
                        + SmartCardDbHelper.COLUMN_IS_DELETED + " != '1'",
                new String[]{"%" + keyWord + "%", "%" + keyWord + "%"}, null, null, null);

        int resultCount = cursor.getCount();
        cursor.close();
        return resultCount;
    }

    /**
     * Removes matching rows outright, soft-deleted or not, and writes no log entry. For example,
     * olderThanDays "30" with onEmailDate removes rows emailed 30 or more days ago in local time,
     * while rows with null in that column stay.
     */
    public void deleteOlderThan(String olderThanDays, String dateColumn) {
        String deleteQuery = "DELETE FROM " + SmartCardDbHelper.SMART_CARD_TABLE + " WHERE " + dateColumn + " <= datetime('now',?, 'localtime') ";
        database.execSQL(deleteQuery, new Object[]{"-" + olderThanDays + " day"});
    }


    /**
     * Looks up one row by an id passed as text and bound as a parameter. The id must exist,
     * because an empty cursor has no row for cursorToSmartCard to read.
     */
    public ReaderConfig getSmartCardById(String smartCardId) {
        Log.v("SmartCardDataSource", "getSmartCardById:" + smartCardId);
        Cursor cursor = database.query(SmartCardDbHelper.SMART_CARD_TABLE, detailColumns, SmartCardDbHelper.COLUMN_ID + "=?", new String[]{smartCardId}, null, null, null);
        cursor.moveToFirst();
        ReaderConfig smartCard = cursorToSmartCard(cursor);
        cursor.close();
        return smartCard;
    }


    /**
     * Reads by position from detailColumns. Index 30 is not read.
     */
    private ReaderConfig cursorToSmartCard(Cursor cursor) {
        // isProcessed and isSync are read as text, so a stored 0 comes back as "0".
        ReaderConfig smartCard = new ReaderConfig();
        smartCard.setId(cursor.getLong(0));
        smartCard.setCreatedDate(cursor.getString(1));
        smartCard.setModifiedDate(cursor.getString(2));
        smartCard.setName(cursor.getString(3));
        smartCard.setNric(cursor.getString(4));
        smartCard.setOldIc(cursor.getString(5));
        smartCard.setDateOfBirth(cursor.getString(6));
        smartCard.setPlaceOfBirth(cursor.getString(7));
        smartCard.setGender(cursor.getString(8));
        smartCard.setAddress1(cursor.getString(9));
        smartCard.setAddress2(cursor.getString(10));
        smartCard.setAddress3(cursor.getString(11));
        smartCard.setPostcode(cursor.getString(12));
        smartCard.setCity(cursor.getString(13));
        smartCard.setState(cursor.getString(14));
        smartCard.setRace(cursor.getString(15));
        smartCard.setReligion(cursor.getString(16));
        smartCard.setCitizenship(cursor.getString(17));
        smartCard.setDateOfIssue(cursor.getString(18));
        smartCard.setEastMalaysiaOrigin(cursor.getString(19));
        smartCard.setHandCode(cursor.getString(20));
        smartCard.setIcImagePath(cursor.getString(21));
        smartCard.setCameraImagePath(cursor.getString(22));

        Log.v("SmartCardDataSource", "smartCard:cursor.getString(23):" + cursor.getString(23));
        smartCard.setNote(cursor.getString(23));
        smartCard.setLocation(cursor.getString(24));

        smartCard.setOnSaveDate(cursor.getString(25));
        smartCard.setOnBatchDate(cursor.getString(26));
        smartCard.setIsProcessed(cursor.getString(27));
        smartCard.setIsSync(cursor.getString(28));
        smartCard.setOnEmailDate(cursor.getString(29));
        return smartCard;

    }

    /**
     * Reads by position from logColumns. Index 22 processStatus is stored through setNote.
     */
    private ReaderConfig cursorToProcessLog(Cursor cursor) {
        // The id here is the log row's own id, not the id of the card it describes.
        ReaderConfig smartCard = new ReaderConfig();
        smartCard.setId(cursor.getLong(0));
        smartCard.setCreatedDate(cursor.getString(1));
        smartCard.setName(cursor.getString(2));
        smartCard.setNric(cursor.getString(3));
        smartCard.setOldIc(cursor.getString(4));
        smartCard.setDateOfBirth(cursor.getString(5));
        smartCard.setPlaceOfBirth(cursor.getString(6));
        smartCard.setGender(cursor.getString(7));
        smartCard.setAddress1(cursor.getString(8));
        smartCard.setAddress2(cursor.getString(9));
        smartCard.setAddress3(cursor.getString(10));
        smartCard.setPostcode(cursor.getString(11));
        smartCard.setCity(cursor.getString(12));
        smartCard.setState(cursor.getString(13));
        smartCard.setRace(cursor.getString(14));
        smartCard.setReligion(cursor.getString(15));
        smartCard.setCitizenship(cursor.getString(16));
        smartCard.setDateOfIssue(cursor.getString(17));
        smartCard.setEastMalaysiaOrigin(cursor.getString(18));
        smartCard.setHandCode(cursor.getString(19));
        smartCard.setIcImagePath(cursor.getString(20));
        smartCard.setCameraImagePath(cursor.getString(21));
        smartCard.setNote(cursor.getString(22));
        return smartCard;

    }
}
