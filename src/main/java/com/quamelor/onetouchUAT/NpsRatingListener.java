/*
 * Updates a label and MainActivity.npsRating whenever the NPS rating bar changes, including
 * changes not made by the user, since fromUser is never checked. Whole ratings 1 to 5 show the
 * texts npsrating1 to npsrating5; any other value shows the npsrating5 text.
 */
package com.quamelor.onetouchUAT;

import android.widget.RatingBar;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

public class NpsRatingListener implements RatingBar.OnRatingBarChangeListener {
    public final  MainActivity activity;
    public final TextView ratingText;

    public NpsRatingListener(MainActivity mainActivity, TextView textView) {
             activity=mainActivity;
             ratingText = textView;
        }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        System.out.println("nps rating==="+(int)rating);
        // The comparisons are exact, so a half-star value such as 2.5 matches no branch and falls
        // to the last one.
        if (rating == 1) {
            ratingText.setText(activity.getResources().getString(R.string.npsrating1));
        } else if (rating == 2) {
            ratingText.setText(activity.getResources().getString(R.string.npsrating2));
        } else if (rating == 3) {
            ratingText.setText(activity.getResources().getString(R.string.npsrating3));
        } else if (rating == 4) {
            ratingText.setText(activity.getResources().getString(R.string.npsrating4));
        } else if (rating == 5) {
            ratingText.setText(activity.getResources().getString(R.string.npsrating5));
        } else {
            ratingText.setText(activity.getResources().getString(R.string.npsrating5));
        }

        // The stored value is truncated, so 2.5 becomes 2 and 0 stays 0, which the submit handler
        // treats as no rating.
        activity.npsRating = (int)rating;
    }
}
