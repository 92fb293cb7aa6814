/*
 * Opens the PROFILE_DB SQLite database at version 1 and creates its three tables on first open.
 * saveProfile and loadProfile keep the profile table at one row: saving deletes every row and
 * inserts the new one, and loading reads the first row by column position. clearProfiles empties
 * only the profile table; no method here reads or writes policy_details or off_location.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamelor.Data.ProfileData;

/**
 * The user's profile (one row), the locally kept policies (policy_details) and the off-line
 * locations of a trip (off_location).
 */
public class ProfileDatabaseHelper extends SQLiteOpenHelper {

    public ProfileDatabaseHelper(Context context) {
        // The null factory means the default cursor; onUpgrade runs only when this version number
        // is raised above the one stored in the file.
        super(context, "PROFILE_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: loadProfile reads by index 0 to 6 in exactly this order.
        db.execSQL("create table profile(name TEXT, icno TEXT, phone TEXT, email TEXT, policyno TEXT, policyregno TEXT, register INTEGER)");
        db.execSQL("create table policy_details(id INTEGER PRIMARY KEY AUTOINCREMENT, policy_id TEXT, policy_no TEXT, policy_regno TEXT)");
        // distance and avgspeed are TEXT columns, so values are stored as the text given.
        db.execSQL("create table off_location(id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id TEXT, locations TEXT, distance TEXT, avgspeed TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveProfile(ProfileData profile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", profile.getProfileName());
        values.put("icno", profile.getProfileIcno());
        values.put("phone", profile.getProfilePhone());
        values.put("email", profile.getProfileEmail());
        values.put("policyno", profile.getProfilePolicyno());
        values.put("policyregno", profile.getProfilePolicyregno());
        // The register column is an INTEGER; true is stored as 1 and false as 0.
        values.put("register", profile.isRegister() ? 1 : 0);
        // Deleting every row before inserting keeps the table at a single profile.
        db.delete("profile", null, null);
        db.insert("profile", null, values);
    }

    /** The stored profile, or an empty unregistered one. */
    public ProfileData loadProfile() {
        ProfileData profile = new ProfileData();
        // try-with-resources closes the cursor; with no rows, moveToFirst is false and the blank
        // profile is returned.
        try (Cursor cursor = getReadableDatabase().rawQuery("select * from profile", null)) {
            if (cursor.moveToFirst()) {
                profile.setProfileName(cursor.getString(0));
                profile.setProfileIcno(cursor.getString(1));
                profile.setProfilePhone(cursor.getString(2));
                profile.setProfileEmail(cursor.getString(3));
                profile.setProfilePolicyno(cursor.getString(4));
                profile.setProfilePolicyregno(cursor.getString(5));
                // Any stored value other than 1 means unregistered.
                profile.setRegister(cursor.getInt(6) == 1);
            }
        }
        return profile;
    }

    public void clearProfiles() {
        // Only the profile row goes; policy_details and off_location keep their rows.
        getWritableDatabase().delete("profile", null, null);
    }
}
