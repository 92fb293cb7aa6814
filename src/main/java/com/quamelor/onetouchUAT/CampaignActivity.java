/*
 * Shows the end-of-campaign screen: it greets the stored user, shows the campaign message from the
 * launching Intent, and picks a congratulations or thank-you heading from the campwinner flag. The
 * trip figures it receives are only held in fields. When OK is tapped they go unchanged to
 * TripDetailsActivity under the same extra keys.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import app.base.BaseActivity;
import text.TextUtil;
import app.util.SecurePrefs;

public class CampaignActivity extends BaseActivity {

    public String campMessage;
    public ImageButton backButton;
    public LinearLayout okButton;
    public TextView nameText;
    public boolean winner;
    public TextView winnerMsgText;
    public String maxSpeed;
    public String avgSpeed;
    public String distance;
    public String point;
    public String bonusPoint;
    public TextView levelLabelText;
    public String levelPoints;
    public String levelLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_campaign);


        okButton = (LinearLayout) this.findViewById(R.id.btnOk);
        backButton = (ImageButton) this.findViewById(R.id.imgBack);

        nameText = (TextView) this.findViewById(R.id.txtname);

        winnerMsgText = (TextView) this.findViewById(R.id.txtwinnnermsg);

        levelLabelText = (TextView) this.findViewById(R.id.txtLevelLabel);

        // The stored username is lower-cased first, so TextUtil.capitalize always works from an
        // all-lower-case name, whatever case it was stored in.
        String name = SecurePrefs.getSecureString("username", getApplicationContext()).toLowerCase();

        nameText.setText("Hi, " + TextUtil.capitalize(name));

        Intent launchIntent = getIntent();

        campMessage = launchIntent.getStringExtra("campmsg");
        // A missing campwinner extra reads as false, which selects the thank-you heading below.
        winner = launchIntent.getBooleanExtra("campwinner", false);
        maxSpeed = launchIntent.getStringExtra("maxSpeed");
        avgSpeed = launchIntent.getStringExtra("avgSpeed");
        distance = launchIntent.getStringExtra("distance");
        point = launchIntent.getStringExtra("point");
        bonusPoint = launchIntent.getStringExtra("bonus_point");
        levelPoints = launchIntent.getStringExtra("levelpoints");
        levelLabel = launchIntent.getStringExtra("levellabel");

        winnerMsgText.setText(campMessage);

        if (winner) {
            levelLabelText.setText(getString(R.string.congratulations));

        } else {
            levelLabelText.setText(getString(R.string.thankyou));
        }


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent campIntent = new Intent(CampaignActivity.this, TripDetailsActivity.class);
                campIntent.putExtra("maxSpeed", maxSpeed);
                // Prefixing "" turns a missing avgSpeed into the text "null", while the other
                // extras pass a missing value on as null.
                campIntent.putExtra("avgSpeed", "" + avgSpeed);
                campIntent.putExtra("distance", distance);
                campIntent.putExtra("point", point);
                campIntent.putExtra("bonus_point", bonusPoint);
                campIntent.putExtra("levelpoints", levelPoints);
                campIntent.putExtra("levellabel", levelLabel);
                startActivity(campIntent);

                // Finishing after the start means Back from the trip details screen skips this
                // screen.
                finish();


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen; it never opens the trip details.
                finish();
            }
        });


    }
}
