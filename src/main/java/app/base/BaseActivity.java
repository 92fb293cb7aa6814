package app.base;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
    /** Values a screen keeps while it is open; the trip summary clears them when left by Back. */
    public final HashMap<String, Object> session = new HashMap<>();
}
