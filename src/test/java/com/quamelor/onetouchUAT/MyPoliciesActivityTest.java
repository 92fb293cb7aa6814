/*
 * Checks that MyPoliciesActivity keeps its policy rows and profile header in the SQLite store
 * behind ProfileDatabaseHelper. Rows are added with the add button, written when the activity
 * pauses, and deleted at once by a row's delete button.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.ProfileDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MyPoliciesActivityTest {

    /**
     * Dumps policy_details as id:number:regno; per row in query order, e.g. 1::;2:P-2:; for two
     * rows where only the second has a number.
     */
    private String rows(ProfileDatabaseHelper db) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = db.getReadableDatabase().rawQuery("select policy_id, policy_no, policy_regno from policy_details", null)) {
            while (cursor.moveToNext()) {
                text.append(cursor.getString(0)).append(':').append(cursor.getString(1)).append(':').append(cursor.getString(2)).append(';');
            }
        }
        return text.toString();
    }

    @Test
    public void addEditDeleteRowsAndKeepProfileHeader() {
        ProfileDatabaseHelper db = new ProfileDatabaseHelper(RuntimeEnvironment.getApplication());
        ProfileData registered = new ProfileData();
        registered.setRegister(true);
        registered.setProfileName("Ali");
        // A registered profile is saved first, so the test can check that pausing keeps the flag
        // while it writes the header fields.
        db.saveProfile(registered);

        ActivityController<MyPoliciesActivity> controller = Robolectric.buildActivity(MyPoliciesActivity.class).setup();
        MyPoliciesActivity activity = controller.get();
        activity.findViewById(R.id.butaddpolicy).performClick();
        activity.findViewById(R.id.butaddpolicy).performClick();
        assertEquals(2, activity.policyListView.getAdapter().getCount());

        ((EditText) activity.policyListView.getAdapter().getView(1, null, activity.policyListView).findViewById(R.id.edtpolicyno)).setText("P-2");
        activity.policyNoEdit.setText("P-HEAD");
        activity.regNoEdit.setText("WXY1234");
        // Pausing is what writes both the list and the header.
        controller.pause();
        // The header's number and regno go into the profile, not into the policy rows.
        assertEquals("1::;2:P-2:;", rows(db));
        ProfileData saved = db.loadProfile();
        assertEquals("P-HEAD", saved.getProfilePolicyno());
        assertEquals("WXY1234", saved.getProfilePolicyregno());
        assertTrue(saved.isRegister());

        // Feeds row 0's view back as convertView for position 1. It must show row 1's text, and
        // typing into it must change only policy 1, not the row the view first showed.
        View reused = activity.policyListView.getAdapter().getView(0, null, activity.policyListView);
        EditText number = activity.policyListView.getAdapter().getView(1, reused, activity.policyListView).findViewById(R.id.edtpolicyno);
        assertEquals("P-2", number.getText().toString());
        number.setText("P-3");
        assertEquals("", activity.policies.get(0).getPolicyno());
        assertEquals("P-3", activity.policies.get(1).getPolicyno());

        // Deleting row 0 removes its database row at once, with no pause, and drops it from the
        // list.
        activity.policyListView.getAdapter().getView(0, null, activity.policyListView).findViewById(R.id.butdelete).performClick();
        assertEquals("2:P-2:;", rows(db));
        assertEquals(1, activity.policies.size());
    }
}
