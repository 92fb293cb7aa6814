/*
 * Tests MyPolicyActivity against a local server started for a seeded user. The activity lists
 * motor and PA policies in two RecyclerViews, each row opening a details activity from the intent
 * it starts, and it shows an empty state when the user has none. row is also used by other tests
 * to reach RecyclerView items. Further cases cover the PA details idle timeout and a Parcel round
 * trip of ListPolicyData.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListPolicyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyPolicyActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A RecyclerView binds no items until it is measured and laid out, so this fits it into a box
     * 1080 wide and up to 1920 tall before asking for the holder. A position that is not laid out
     * gives a null holder, and the call throws.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void motorAndPaListsOpenTheirDetails() throws Exception {
        Server server = SignedInUser.start(SignedInUser.IC);
        try {
            ActivityController<MyPolicyActivity> list = Robolectric.buildActivity(MyPolicyActivity.class);
            // Captures console output from setup and the wait, so the vehicle number can be
            // checked against what the code prints.
            String printed = HomeTestSupport.printed(() -> {
                list.setup();
                // The PA adapter being set is taken as the sign that the policy reply has been
                // handled.
                HomeTestSupport.waitFor(() -> list.get().paRecyclerView.getAdapter() != null);
                return null;
            });
            MyPolicyActivity activity = list.get();
            // Fails with the captured output as its message if the vehicle number was printed.
            assertFalse(printed, printed.contains("BKL8821"));
            assertEquals(2, activity.motorRecyclerView.getAdapter().getItemCount());
            assertEquals(View.GONE, activity.noPolicyLayout.getVisibility());
            // Position 1 is the second motor policy, the one with BKL8821.
            View motorRow = row(activity.motorRecyclerView, 1);
            assertEquals("BKL8821", ((TextView) motorRow.findViewById(R.id.txtvchno)).getText().toString());
            motorRow.findViewById(R.id.butmore).performClick();
            Intent motor = shadowOf(activity).getNextStartedActivity();
            // The details screen is built from the very intent the row started, so the fields
            // below come from what that intent carries.
            MotorPoliciesActivity details = Robolectric.buildActivity(MotorPoliciesActivity.class, motor).setup().get();
            assertEquals("HONDA/CITY 1.5 V", text(details, R.id.edtpmake));
            assertEquals("01/06/2026", text(details, R.id.edtfrom));
            assertEquals("25", text(details, R.id.edtpncd));

            row(activity.paRecyclerView, 0).findViewById(R.id.butmore).performClick();
            Intent pa = shadowOf(activity).getNextStartedActivity();
            PAPoliciesActivity paDetails = Robolectric.buildActivity(PAPoliciesActivity.class, pa).setup().get();
            assertEquals("Personal Accident Plus", text(paDetails, R.id.edtpname));
            assertEquals("14/03/2027", text(paDetails, R.id.edtto));

            activity.addDriverButton.performClick();
            assertEquals(NameDriverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void paDetailsClosedBeforeTheIdleTimeoutOpenNothingLater() {
        // No intent is given here, so the screen opens with no policy.
        ActivityController<PAPoliciesActivity> details = Robolectric.buildActivity(PAPoliciesActivity.class).setup();
        details.get().close.performClick();
        // Paused and stopped after close, then the clock runs past the idle timeout: nothing must
        // start later.
        details.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(context.getResources().getInteger(R.integer.meidletimeout) + 1000));
        assertNull(shadowOf(details.get()).getNextStartedActivity());
    }

    @Test
    public void noPoliciesShowsTheEmptyState() throws Exception {
        // An IC for which the server holds no policies.
        Server server = SignedInUser.start("880808088888");
        try {
            MyPolicyActivity activity = Robolectric.buildActivity(MyPolicyActivity.class).setup().get();
            HomeTestSupport.waitFor(() -> activity.noPolicyLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.motorLayout.getVisibility());
            assertEquals(View.GONE, activity.paLayout.getVisibility());
            // A progress dialog was the last one shown while loading.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        } finally {
            server.stop();
        }
    }

    @Test
    public void policyKeepsItsProductTypeThroughAParcel() {
        ListPolicyData policy = new ListPolicyData();
        policy.setProductType("PA");
        Parcel parcel = Parcel.obtain();
        policy.writeToParcel(parcel, 0);
        // Rewinds to the start, so the creator reads what was just written.
        parcel.setDataPosition(0);
        assertEquals("PA", ListPolicyData.CREATOR.createFromParcel(parcel).getProductType());
    }
}
