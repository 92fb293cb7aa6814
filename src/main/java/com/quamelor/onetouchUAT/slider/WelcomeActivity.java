/*
 * Shows a swipeable run of six intro slides with a row of dot indicators, then hands off to
 * sign-up after the last one. onCreate inflates the layout, fills the layouts array, draws the
 * dots, and attaches SlidePagerAdapter and the page listener. The adapter and updateDots both read
 * layouts, so it must be set before either runs. Each page change redraws the dots and shows the
 * go button only on the final slide. Tapping the button there stores a first-launch flag in
 * SecurePrefs and starts SignupActivity.
 */
package com.quamelor.onetouchUAT.slider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amgeneral.amassurance.R;
import com.quamelor.onetouchUAT.SignupActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.util.SecurePrefs;

public class WelcomeActivity extends AppCompatActivity {


    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    /**
     * Slide layout resource ids in display order; its length sets the page count, the dot count
     * and the last-page index.
     */
    public int[] layouts;
    public ImageView goButton;
    public static final int initialPage = 0;

    /**
     * ViewPager page change listener
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // With six slides the last position is 5, so only selecting index 5 reveals the
            // button, and swiping back hides it again.
            if (position == layouts.length - 1) {
                // last page: show the go button
                goButton.setVisibility(View.VISIBLE);
            } else {
                // still pages are left
                goButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lay out the content behind the status bar
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        goButton = (ImageView) findViewById(R.id.imgGo);
        // Hidden at start because page 0 is not the last slide; only a later page selection
        // changes it.
        goButton.setVisibility(View.GONE);
        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5,
                R.layout.welcome_slide6};
        // Draws the dots for page 0 before the adapter is attached, so the indicator shows
        // immediately.
        updateDots(initialPage);
        // Making notification bar transparent
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        SlidePagerAdapter myViewPagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        goButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The button is only made visible on the last slide, so here position 5 plus 1
                // gives 6, which is not less than layouts.length, and the else branch runs.
                int current = getItem(+1);
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    // Session and local storage
                    SecurePrefs.putSecureString(
                            "isFirstTimeLaunchII",
                            "true",
                            getApplicationContext());
                    //Launch the sign up activity and finish this one
                    launchSignup();

                }
            }
        });
    }

    /**
     * Updating the dots
     */
    public final void updateDots(int currentPage) {
        // Rebuilds every dot on each call: the old views are removed and one bullet TextView per
        // slide is added.
        dots = new TextView[layouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            // Both colour arrays are indexed by page number, so each must hold at least as many
            // entries as there are slides. Every dot takes the current page's inactive colour, and
            // then the current dot is recoloured with that page's active colour.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the empty case: with no slides there is no dot to highlight.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i) {
        // Offset from the pager's current position; the click handler passes +1, which can be one
        // past the end.
        return viewPager.getCurrentItem() + i;
    }


    private void launchSignup() {
        startActivity(new Intent(WelcomeActivity.this, SignupActivity.class));
        // finish removes the welcome screen from the back stack, so Back from sign-up does not
        // return to it.
        finish();
    }


    /**
     * View pager adapter
     */
    public class SlidePagerAdapter extends PagerAdapter {

        public SlidePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated from layouts[position] and added to the container here. The
            // returned view is the key that isViewFromObject compares and destroyItem removes.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
