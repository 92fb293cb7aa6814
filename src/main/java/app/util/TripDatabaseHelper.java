/*
 * SQLite store named TRIP_DB holding trips, branch, workshop and charging-point listings, and
 * notifications. onCreate builds all five tables, and an upgrade drops and recreates them, so
 * stored rows are lost. getTrips turns up to ten trips whose status is '0' into TripData objects
 * by reading columns by position and parsing their numeric text. deleteNotification removes
 * notification rows by id.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamelor.Data.TripData;

import java.util.ArrayList;

public class TripDatabaseHelper extends SQLiteOpenHelper {

    public TripDatabaseHelper(Context context) {

        // Schema version 1; raising it triggers onUpgrade, which discards the data in every table.
        super(context, "TRIP_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // getTrips reads this table with SELECT * by column index, so this column order must be
        // kept. For example, 0 is trip_id, 6 trip_status, 7 distance, 8 max speed, 16 and 17 the
        // lists, and 22 user_id. Numeric values are stored as text.
        String create_tripdetails = "create table trip_details(trip_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "trip_levelid INTEGER,trip_starttime date,"
                + "trip_endtime date,trip_startlocation text,trip_endlocation text,"
                + "trip_status text,trip_distance text,trip_maxspeed text,"
                + "trip_averagespeed text,trip_points text,trip_bonuspoints text,"
                + "trip_overallrunningtime text,trip_idletme text,trip_rapidacccount text,"
                + "trip_hardbrakecount text,trip_rapidaccelist text,trip_hardbrakelist text,trip_distractioncount text,"
                + "trip_penalty text,trip_actualpoints text,trip_actualbonuspoints text,user_id INTEGER,trip_minspeed text, trip_coloum1 text, trip_coloum2 text, trip_coloum3 text)";

        String create_branchdetails = "create table branch_details(branch_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NAME text,PHONE text,LAT text,"
                + "LONG text,ADDRESS text,STATE text,"
                + "CATEGORY text,SEARCH text,FEATURE text,FAX text,created_at DATETIME DEFAULT CURRENT_TIMESTAMP)";

        String create_workshopdetails = "create table workshop_details(workshop_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NAME text,PHONE text,LAT text,"
                + "LONG text,ADDRESS text,STATE text,"
                + "CATEGORY text,SEARCH text,REPAIRERTYPE text,FAX text,created_at DATETIME DEFAULT CURRENT_TIMESTAMP)";

        String create_evdetails = "create table EV_details(EV_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NAME text,PHONE text,LAT text,"
                + "LONG text,ADDRESS text,STATE text,"
                + "CATEGORY text,SEARCH text,EVCHARGINGTYPE text,FAX text,created_at DATETIME DEFAULT CURRENT_TIMESTAMP)";

        String create_notifydetails = "create table notify_details(notify_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "notify_title text,notify_desc text,"
                + "notify_type text,notify_time text,notify_column1 text,"
                + "notify_column2 text,notify_column3 text)";


        // Runs only when the database file is first created; existing installs see schema changes
        // here only after a version bump.
        sqLiteDatabase.execSQL(create_tripdetails);
        sqLiteDatabase.execSQL(create_branchdetails);
        sqLiteDatabase.execSQL(create_workshopdetails);
        sqLiteDatabase.execSQL(create_evdetails);
        sqLiteDatabase.execSQL(create_notifydetails);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops every table whatever oldVersion and newVersion are, then recreates them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS trip_details");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS branch_details");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS workshop_details");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS EV_details");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notify_details");

        onCreate(sqLiteDatabase);
    }


    /**
     * Deletes all rows but keeps the tables. AUTOINCREMENT ids carry on above the highest id
     * already used, because DELETE does not reset sqlite_sequence.
     */
    public void clearAllTables() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM trip_details");
        sqLiteDatabase.execSQL("DELETE FROM branch_details");
        sqLiteDatabase.execSQL("DELETE FROM workshop_details");
        sqLiteDatabase.execSQL("DELETE FROM EV_details");
        sqLiteDatabase.execSQL("DELETE FROM notify_details");

    }

    public ArrayList<TripData> getTrips(Context context) {
        ArrayList<TripData> arrayList = new ArrayList<TripData>();
        TripData tripData = null;
        SQLiteDatabase database = this.getReadableDatabase();
        // Returns only rows with status '0', lowest trip_id first, and at most 10 per call.
        String selectQuery = "SELECT * from trip_details WHERE  trip_status='0' order by trip_id LIMIT 10";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                tripData = new TripData();
                // The nricno preference is read and decrypted again for each row, although the
                // value is the same for every row.
                tripData.setIcNo(SecurePrefs.getSecureString("nricno", context));
                // Each numeric column uses the same guard: null or empty text becomes 0, otherwise
                // it is parsed. Text that does not parse throws NumberFormatException out of
                // getTrips.
                tripData.setHistripid(cursor.getString(0) != null && cursor.getString(0).length() > 0 ? Integer.parseInt(cursor.getString(0)) : 0);
                tripData.setLevelid(cursor.getString(1) != null && cursor.getString(1).length() > 0 ? Integer.parseInt(cursor.getString(1)) : 0);
                tripData.setStarttime(cursor.getString(2));
                tripData.setEndtime(cursor.getString(3));
                tripData.setStartlocation(cursor.getString(4));
                tripData.setEndlocation(cursor.getString(5));
                // The status column (6) is not read; every returned trip is marked C.
                tripData.setStatus("C");

                // Distance and max speed keep only the text before the first space, so '12.5 km'
                // gives 12.5 and '80 km/h' gives 80. The other numeric columns are parsed whole.
                tripData.setDistance(cursor.getString(7) != null && cursor.getString(7).length() > 0 ? Double.parseDouble(cursor.getString(7).split(" ")[0]) : 0);
                tripData.setMaxspeed(cursor.getString(8) != null && cursor.getString(8).length() > 0 ? Integer.parseInt(cursor.getString(8).split(" ")[0]) : 0);
                tripData.setAveragespeed(cursor.getString(9) != null && cursor.getString(9).length() > 0 ? Integer.parseInt(cursor.getString(9)) : 0);
                tripData.setPoints(cursor.getString(10) != null && cursor.getString(10).length() > 0 ? Double.parseDouble(cursor.getString(10)) : 0);
                tripData.setBonuspoints(cursor.getString(11) != null && cursor.getString(11).length() > 0 ? Double.parseDouble(cursor.getString(11)) : 0);
                tripData.setOverallrunningtime(cursor.getString(12));
                tripData.setIdletme(cursor.getString(13));
                tripData.setRapidacccount(cursor.getString(14) != null && cursor.getString(14).length() > 0 ? Integer.parseInt(cursor.getString(14)) : 0);
                tripData.setHardbrakecount(cursor.getString(15) != null && cursor.getString(15).length() > 0 ? Integer.parseInt(cursor.getString(15)) : 0);
                // The stored lists in columns 16 and 17 are not read, so both go out empty;
                // user_id (22) and min speed (23) are not read either.
                tripData.setRapidaccelist("");
                tripData.setHardbrakelist("");
                tripData.setDistractioncount(cursor.getString(18) != null && cursor.getString(18).length() > 0 ? Integer.parseInt(cursor.getString(18)) : 0);
                tripData.setPenalty(cursor.getString(19) != null && cursor.getString(19).length() > 0 ? Integer.parseInt(cursor.getString(19)) : 0);
                tripData.setActualpoints(cursor.getString(20) != null && cursor.getString(20).length() > 0 ? Double.parseDouble(cursor.getString(20)) : 0);
                tripData.setActualbonuspoints(cursor.getString(21) != null && cursor.getString(21).length() > 0 ? Double.parseDouble(cursor.getString(21)) : 0);
                tripData.setIsforcestart("N");
                arrayList.add(tripData);
            } while (cursor.moveToNext());
        }
        database.close();
        cursor.close();
        return arrayList;
    }

    /**
     * The id is passed as a bound argument rather than concatenated into the SQL. Returns true
     * when at least one row was deleted.
     */
    public boolean deleteNotification(String notify_id) {
        boolean result = false;

        String query = "notify_id" + "=?";

        SQLiteDatabase db = this.getWritableDatabase();

        int deletedRows = db.delete("notify_details", query, new String[]{String.valueOf(notify_id)});

        if (deletedRows > 0) {
            result = true;
        }

        return result;
    }


}
