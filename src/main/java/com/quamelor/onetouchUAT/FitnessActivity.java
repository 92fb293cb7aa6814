/*
 * Reuses the home-page layout and fills its title and body with the fitness strings. The back
 * image just finishes the activity.
 */
package com.quamelor.onetouchUAT;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import app.base.BaseActivity;

/**
 * Fitness page of the bottom navigation. "PageName" names the screen that opened it; back returns
 * there.
 */
public class FitnessActivity extends BaseActivity {
    /**
     * Null when the intent has no "PageName" extra.
     */
    public String pageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        pageName = getIntent().getStringExtra("PageName");

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.fitness_title);
        ((TextView) findViewById(R.id.txtBody)).setText(R.string.fitness_body);
        ImageButton backButton = (ImageButton) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity ends, so the earlier screen comes back from the back stack.
                finish();
            }
        });
    }
}
