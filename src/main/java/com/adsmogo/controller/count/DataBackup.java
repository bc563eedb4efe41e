/*
 * Stores ad statistics rows in a local SQLite table and later reads them back, summed per hour, as
 * one XML string. Callers must call open with a Context before insertData, getDataList or
 * clearData, and call close afterwards. The nested helper creates the table on first use and drops
 * and recreates it when the schema version changes. insertData stamps each row with a random UUID
 * and a GMT time cut to the hour. getDataList groups rows by that hour, nid, type and aid, sums
 * the four counters and wraps each group in a HitTable element.
 */
package com.adsmogo.controller.count;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class DataBackup {
    /**
     * Database file name and schema version passed to SQLiteOpenHelper; raising DATABASE_VERSION
     * makes onUpgrade run on existing installs, which throws away every stored row.
     */
    private static final String DATABASE_NAME = "AdsMOGO";
    private static final int DATABASE_VERSION = 2;
    /**
     * Every column is NOT NULL, so an insert missing any field fails and SQLiteDatabase.insert
     * returns -1 instead of a row id.
     */
    private static final String CREATE_MOGO_BACKUP = "CREATE TABLE IF NOT EXISTS " + "mogo_backup" +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "uuid" + " TEXT NOT NULL, " + "nid"
            + " TEXT NOT NULL, " + "aid" + " TEXT NOT NULL, " + "country"
            + " TEXT NOT NULL, " + "type" + " INTEGER NOT NULL, " + "request"
            + " INTEGER NOT NULL, " + "impression" + " INTEGER NOT NULL, "
            + "click" + " INTEGER NOT NULL, " + "blank"
            + " INTEGER NOT NULL, " + "datetime" + " DATETIME NOT NULL, "
            + "adtype" + " INTEGER NOT NULL)";

    private static final String DROP_MOGO_BACKUP = "DROP TABLE IF EXISTS "
            + "mogo_backup";
    /*指出表名，uuid存放唯一用户的uuid,nid:渠道的标识符，aid:广告的标识符，country:可选地区，
     * request:请求，impression:曝光，click:点击，blank:空补，datetime:时间，adtype:类型*/
    private String TABLE_MOGO_BACKUP = "mogo_backup";
    /**
     * Column names shared by insertData and getDataList; they must match the names spelled out in
     * CREATE_MOGO_BACKUP.
     */
    private String UID = "uuid";
    private String NID = "nid";
    private String AID = "aid";
    private String COUNTRY = "country";
    private String TYPE = "type";
    private String REQUEST = "request";
    private String IMPRESSION = "impression";
    private String CLICK = "click";
    private String BLANK = "blank";
    private String DATETIME = "datetime";
    private String ADTYPE = "adtype";

    /**
     * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first when
     * needed, so the table exists once this returns.
     */
    public void open(Context context) {
        mDbHelper = new DatabaseHelper(context);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Only valid after open, since both fields stay null until then.
     */
    public void close() {
        mDb.close();
        mDbHelper.close();
    }

    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_MOGO_BACKUP);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is done: the table is dropped and rebuilt, so rows written under the
            // old version are lost.
            db.execSQL(DROP_MOGO_BACKUP);
            db.execSQL(CREATE_MOGO_BACKUP);
        }
    }

    /**
     * dataset needs at least nine entries in the order aid, nid, type, adtype, country, request,
     * impression, click, blank; each is stored through toString. Returns the new row id, or -1 if
     * the insert fails.
     */
    public long insertData(Object[] dataset) {
        ContentValues initialValues = null;
        try {
            //使用gmt时间
            Calendar cal = Calendar.getInstance();
            long timestamp = cal.getTimeInMillis();
            // Subtracting the zone offset in force then, daylight saving included, turns local time
            // into GMT. For example, local 14:30 at UTC+8 becomes 06:30.
            long gmtTimestamp = timestamp - TimeZone.getDefault().getOffset(timestamp);
            // The time is cut to the hour so that every row from the same hour carries the same
            // datetime, which getDataList groups on.
            String gmtTime = getStrTime(gmtTimestamp);
            UUID datauuid = UUID.randomUUID();
            initialValues = new ContentValues();
            initialValues.put(UID, datauuid.toString());
            initialValues.put(AID, dataset[0].toString());
            initialValues.put(NID, dataset[1].toString());
            initialValues.put(TYPE, dataset[2].toString());
            initialValues.put(ADTYPE, dataset[3].toString());
            initialValues.put(COUNTRY, dataset[4].toString());
            initialValues.put(REQUEST, dataset[5].toString());
            initialValues.put(IMPRESSION, dataset[6].toString());
            initialValues.put(CLICK, dataset[7].toString());
            initialValues.put(BLANK, dataset[8].toString());
            initialValues.put(DATETIME, gmtTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDb.insert(TABLE_MOGO_BACKUP, null, initialValues);
    }

    public String getDataList() {
        try {
            String uid;
            String nid;
            String aid;
            String country;
            String type;
            String request;
            String impression;
            String click;
            String blank;
            String datetime;
            String adtype;
            // Groups on hour, nid, type and aid, summing request, impression, click and blank
            // within each group; the other columns come from a row of that group. For example, two
            // rows in the same hour with the same nid, type and aid and requests 1 and 3 give one
            // group with Requests 4.
            Cursor cc = mDb.query(TABLE_MOGO_BACKUP, new String[]{UID, NID, AID, COUNTRY, TYPE, "SUM (" + REQUEST + ")", "SUM (" + IMPRESSION + ")", "SUM (" + CLICK + ")", "SUM (" + BLANK + ")", DATETIME, ADTYPE}, null, null, "strftime('%Y-%m-%d %H'," + DATETIME + ")," + NID + "," + TYPE + "," + AID, null, null);
            String szSQLContent = "";
            // An empty table yields an empty string, not an empty XML document.
            if (cc.getCount() > 0) {
                szSQLContent = "<?xml version=\"1.0\" standalone=\"yes\"?><DocumentElement>";
                String szContent = "";
                if (cc.moveToFirst())
                    do {
                        // 获取每一个Column的值
                        uid = "<HitTable><ID>" + cc.getString(0) + "</ID>";
                        String rawNid = cc.getString(1);
                        // A 32-character id is written in 8-4-4-4-12 dashed form, e.g.
                        // 0123456789abcdef0123456789abcdef becomes
                        // 01234567-89ab-cdef-0123-456789abcdef; any other length is written
                        // unchanged.
                        if (rawNid.length() == 32) {
                            nid = "<Nid>" + rawNid.subSequence(0, 8) + "-" + rawNid.subSequence(8, 12) + "-" + rawNid.subSequence(12, 16) + "-" + rawNid.subSequence(16, 20) + "-" + rawNid.subSequence(20, 32) + "</Nid>";
                        } else {
                            nid = "<Nid>" + rawNid + "</Nid>";
                        }
                        String rawAid = cc.getString(2);
                        if (rawAid.length() == 32) {
                            aid = "<Aid>" + rawAid.subSequence(0, 8) + "-" + rawAid.subSequence(8, 12) + "-" + rawAid.subSequence(12, 16) + "-" + rawAid.subSequence(16, 20) + "-" + rawAid.subSequence(20, 32) + "</Aid>";
                        } else {
                            aid = "<Aid>" + rawAid + "</Aid>";
                        }
                        country = "<Country>" + cc.getString(3) + "</Country>";
                        type = "<Type>" + cc.getString(4) + "</Type>";
                        // 获取Column的数据值
                        request = "<Requests>" + cc.getString(5) + "</Requests>";
                        impression = "<Impressions>" + cc.getString(6) + "</Impressions>";
                        click = "<Clicks>" + cc.getString(7) + "</Clicks>";
                        blank = "<Blanks>" + cc.getString(8) + "</Blanks>";
                        datetime = cc.getString(9);
                        // Replacing the space turns the stored yyyy-MM-dd HH:00:00 text into the
                        // ISO 8601 form yyyy-MM-ddTHH:00:00.
                        datetime = datetime.replace(" ", "T");
                        datetime = "<DateTime>" + datetime + "</DateTime>";
                        adtype = "<ADType>" + cc.getString(10) + "</ADType>";

                        szContent = szContent +
                                uid +
                                nid +
                                aid +
                                country + type +
                                request + impression + click + blank +
                                datetime +
                                adtype +
                                "</HitTable>";
                    } while (cc.moveToNext());
                szSQLContent = szSQLContent + szContent + "</DocumentElement>";
            }
            cc.close();
            return szSQLContent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean clearData() {
        // Deletes every row; returns true only when at least one row was removed.
        return mDb.delete(TABLE_MOGO_BACKUP, null, null) > 0;
    }

    /**
     * Formats in the default time zone, so a timestamp already shifted by insertData prints GMT
     * clock time; minutes and seconds are fixed at 00.
     */
    public static String getStrTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        return sdf.format(new Date(time));
    }
}
