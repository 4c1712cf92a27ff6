/*
 * Keeps alarm and notification records in one SQLite table, with an integer id and six TEXT
 * columns, and maps rows to and from AlarmData. addAlarm first calls DuplicateRequestCodeFinder,
 * which deletes every row holding the new request code, so inserts through this path keep request
 * codes unique. The read methods build AlarmData from cursor columns 0 to 6, which must match the
 * column order written in onCreate. addAlarm, the delete methods and DuplicateRequestCodeFinder
 * close the database when done; getAllAlarms, getAlarmsCount, getAlarm, getAlarmByRequestCode and
 * updateAlarm leave it open, and the next get*Database call hands out an open instance again.
 */
package com.lorvimex.androidplugin.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "LclNtifcationDBHelper";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the table and loses every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LocalNotificationAlarm";
    /**
     * Leading spaces let these pieces be appended straight after a column name when the CREATE
     * statement is built.
     */
    private static final String INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * The database file is opened or created lazily, on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public LocalNotificationDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out,
        // as addAlarm does.
        String CREATE_ALARM_TABLE = "CREATE TABLE " + "AUP_LocalNotificationTable" + "("
                + "id" + INTEGER_PRIMARY_KEY + COMMA_SEP
                + "AUP_LocalNotificationTitle" + TEXT_TYPE + COMMA_SEP
                + "AUP_LocalNotificationRequestCode" + TEXT_TYPE + COMMA_SEP
                + "AUP_LocalNotificationRepeating" + TEXT_TYPE + COMMA_SEP
                + "AUP_LocalNotificationInterval" + TEXT_TYPE + COMMA_SEP
                + "AUP_LocalNotificationStartTime" + TEXT_TYPE + COMMA_SEP
                + "AUP_LocalNotificationTargetTime" + TEXT_TYPE
                + ")";

        db.execSQL(CREATE_ALARM_TABLE);
    }


    /**
     * Runs only when DATABASE_VERSION is above the stored version; it rebuilds an empty table
     * instead of migrating rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "AUP_LocalNotificationTable");

        // Create tables again
        onCreate(db);

    }

    public void deleteTable(SQLiteDatabase db){
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "AUP_LocalNotificationTable");
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new Alarm / Notification
    public void addAlarm(AlarmData alarm) {
        String reqcode = alarm.getRequestCode();
        // Removing old rows with this request code before the insert means calling addAlarm twice
        // with one code leaves a single row, holding the newer values.
        DuplicateRequestCodeFinder(reqcode);

        // DuplicateRequestCodeFinder has just closed the database, so this call opens it again.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("AUP_LocalNotificationTitle", alarm.getAlarmName());
        values.put("AUP_LocalNotificationRequestCode", reqcode);
        values.put("AUP_LocalNotificationRepeating", alarm.getIsRepeating());
        values.put("AUP_LocalNotificationInterval", alarm.getInterval());
        values.put("AUP_LocalNotificationStartTime", alarm.getStartTime());
        values.put("AUP_LocalNotificationTargetTime", alarm.getTargetTime());

        // Inserting Row
        db.insert("AUP_LocalNotificationTable", null, values);
        db.close(); // Closing database connection
    }

    // Getting single alarm
    public AlarmData getAlarm(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("AUP_LocalNotificationTable", new String[]{"id",
                        "AUP_LocalNotificationTitle", "AUP_LocalNotificationRequestCode",
                        "AUP_LocalNotificationRepeating", "AUP_LocalNotificationInterval",
                        "AUP_LocalNotificationStartTime", "AUP_LocalNotificationTargetTime" },
                "id" + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // Expects a row with this id: unlike getAlarmByRequestCode, the row count is not checked
        // before the columns are read.
        if (cursor != null)
            cursor.moveToFirst();

        // The id is read back as text and parsed, so column 0 must hold digits.
        AlarmData data = new AlarmData(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1),   cursor.getString(2),
                cursor.getString(3),  cursor.getString(4),
                cursor.getString(5), cursor.getString(6)
                 );
        cursor.close();
        // return alarm
        return data;
    }

    // Getting alarm by request code
    public AlarmData getAlarmByRequestCode(String requestCode) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("AUP_LocalNotificationTable", new String[]{"id",
                        "AUP_LocalNotificationTitle", "AUP_LocalNotificationRequestCode",
                        "AUP_LocalNotificationRepeating", "AUP_LocalNotificationInterval",
                        "AUP_LocalNotificationStartTime", "AUP_LocalNotificationTargetTime" },
                "AUP_LocalNotificationRequestCode" + "=?",
                new String[]{requestCode}, null, null, null, null);

        // An empty result gives null. If several rows share the code, which can happen after
        // updateAlarm, only the first row returned is used.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            AlarmData data = new AlarmData(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1),   cursor.getString(2),
                    cursor.getString(3),  cursor.getString(4),
                    cursor.getString(5),  cursor.getString(6)
            );
            cursor.close();
            // return alarm
            return data;
        } else {
            if (cursor != null)
                cursor.close();
            return null;
        }

    }

    // Getting All alarms
    public List<AlarmData> getAllAlarms() {
        List<AlarmData> Data = new ArrayList<AlarmData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + "AUP_LocalNotificationTable";

        // The database stays open for the caller.
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns the columns in creation order, which is what the fixed indexes 0 to 6
        // below rely on.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AlarmData data = new AlarmData();
                data.setId(Integer.parseInt(cursor.getString(0)));
                data.setAlarmName(cursor.getString(1));
                data.setRequestCode(cursor.getString(2));
                data.setIsRepeating(cursor.getString(3));
                data.setInterval(cursor.getString(4));
                data.setStartTime(cursor.getString(5));
                data.setTargetTime(cursor.getString(6));
                // Adding alarm Data to list
                Data.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return alarm list
        return Data;
    }

    // Updating single Alarm
    public int updateAlarm(AlarmData data) {
        // Matches the row by id and rewrites all six text columns, the request code included.
        // DuplicateRequestCodeFinder is not called here, so this path can leave two rows with one
        // request code. Returns how many rows changed, 0 when no row has this id.
        String reqcode = data.getRequestCode();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("AUP_LocalNotificationTitle", data.getAlarmName());
        values.put("AUP_LocalNotificationRequestCode", reqcode);
        values.put("AUP_LocalNotificationRepeating", data.getIsRepeating());
        values.put("AUP_LocalNotificationInterval", data.getInterval());
        values.put("AUP_LocalNotificationStartTime", data.getStartTime());
        values.put("AUP_LocalNotificationTargetTime", data.getTargetTime());


        // updating row
        return db.update("AUP_LocalNotificationTable", values, "id" + " = ?",
                new String[]{String.valueOf(data.getId())});
    }

    // Deleting single alarm
    public void deleteAlarm(AlarmData alarm) {
        String reqcode = alarm.getRequestCode();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id is used to pick the row; every other field of alarm is ignored.
        db.delete("AUP_LocalNotificationTable", "id" + " = ?",
                new String[] { String.valueOf(alarm.getId()) });
        db.close();
    }

    // Deleting alarms by request code
    public void deleteAlarmByRequestCode(String reqcode) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this request code in one statement, not just the first.
        db.delete("AUP_LocalNotificationTable", "AUP_LocalNotificationRequestCode" + " = ?",
                new String[] { reqcode });
        db.close();
    }

    /**
     * Scans all rows through getAllAlarms and deletes by request code on a match. The first match
     * removes every such row, so later matches in the list delete nothing. For example, with rows
     * holding codes "5", "5" and "7" and reqcode "5", both "5" rows go on the first match and the
     * second delete finds nothing.
     */
    public void DuplicateRequestCodeFinder(String reqcode) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<AlarmData> alaramList = getAllAlarms();
        for (AlarmData d : alaramList) {
            if(d.getRequestCode().equals(reqcode)) {
                db.delete("AUP_LocalNotificationTable", "AUP_LocalNotificationRequestCode" + " = ?",
                        new String[] { reqcode });
            }
        }
        db.close();
    }

    // Getting total alarms count
    public int getAlarmsCount() {
        // The count comes from the cursor over every row, not from a COUNT query.
        String countQuery = "SELECT  * FROM " + "AUP_LocalNotificationTable";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
