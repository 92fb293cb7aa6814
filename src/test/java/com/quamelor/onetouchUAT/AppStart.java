/*
 * Launch harness that runs the app end to end against a separate server process and follows its
 * activity starts while advancing the main looper. It then reports and captures what ends up on
 * screen. start owns the whole flow; listening polls the server port, texts walks the view tree,
 * and screenshot renders the activity window and an optional dialog to a PNG under target.
 */
package com.quamelor.onetouchUAT;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.amgeneral.amassurance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: its name matches none of surefire's default includes, so only
 * `mvn -q -B test -Dtest=AppStart` runs it. It starts the backend replacement as a process on the port of the
 * basepath setting, boots the app from the manifest's launcher activity with the real App (the
 * process lifecycle provider started as the merged manifest would), opens each activity the app
 * starts, runs the main looper for a few seconds, prints the resumed activity, its texts and any
 * dialog, and saves target/start-activity.png (the activity's window) and target/start-screen.png
 * (with a showing dialog over it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server must listen on the port taken from the basepath resource, since that is the
        // address the app's requests use.
        int port = Uri.parse(app.getString(R.string.basepath)).getPort();
        // Runs server.Server in a separate JVM with this test's classpath, so it keeps serving
        // while this thread drives the main looper; its stdout and stderr both go to
        // target/backend.log.
        Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "server.Server", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new java.io.File("target/backend.log")).start();
        // Polls every 200 ms for up to 60 seconds; a process that has already exited fails at once
        // instead of waiting out the deadline.
        for (long deadline = System.currentTimeMillis() + 60000; !listening(port); Thread.sleep(200)) {
            if (System.currentTimeMillis() > deadline || !backend.isAlive()) {
                throw new IllegalStateException("the backend replacement did not start");
            }
        }
        System.out.println("backend replacement: process " + backend.pid() + " on port " + port + ", log target/backend.log");
        // Registers the process lifecycle provider under the authority the merged manifest would
        // give it, so process start and stop events reach the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                app.getPackageName() + ".lifecycle-process");

        // The launcher intent seeds the loop; after that, every intent the app starts is taken
        // from the shadow application.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Four rounds, each worth one simulated second: first drain every pending activity start,
        // then let delayed main-looper work run, which may start further activities for the next
        // round.
        for (int second = 0; second < 4; second++) {
            for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                // setup takes each activity through create, start and resume, and any activity it
                // starts in turn is picked up by getNextStartedActivity until the queue is empty.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("started " + intent.getComponent().getClassName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(app).getNextStartedActivity();
        }

        // The report reads App.currentActivity rather than the last built activity; if that field
        // was never set, this line throws a NullPointerException.
        System.out.println("resumed activity: " + App.currentActivity.getClass().getName());
        System.out.println("texts on screen: " + texts(App.currentActivity.getWindow().getDecorView(), new ArrayList<>()));
        // Only the most recently created dialog is reported, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Title and message are looked up by the AlertDialog view ids; text yields an empty
            // string when a view is missing or is not a TextView.
            System.out.println("dialog title: " + text(window.findViewById(androidx.appcompat.R.id.alertTitle)));
            System.out.println("dialog message: " + text(window.findViewById(android.R.id.message)));
        }
        System.out.println("screenshots: " + screenshot(App.currentActivity, null, "start-activity.png")
                + " " + screenshot(App.currentActivity, dialog, "start-screen.png"));
        backend.destroy();
    }

    /**
     * A successful TCP connect on localhost counts as ready; any IOException, such as a refused
     * connection, means the server is not up yet.
     */
    private static boolean listening(int port) {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException notYet) {
            return false;
        }
    }

    /**
     * Depth-first walk in child order that collects the text of every non-empty TextView. A view
     * that is not VISIBLE is skipped together with its whole subtree, and the same list is filled
     * and returned throughout.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The activity's window with a showing dialog's window drawn dimmed over it, centred. */
    private static String screenshot(Activity activity, Dialog dialog, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; an unmeasured view would give a width
        // or height of 0, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Black at alpha 150 of 255 darkens the activity before the dialog is drawn over it.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
            // Centring offset example: a 1080-wide screen and a 900-wide dialog shift x by (1080 -
            // 900) / 2 = 90.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
