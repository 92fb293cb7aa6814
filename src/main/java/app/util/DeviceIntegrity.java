/*
 * Heuristic device checks, all static. isRooted looks at build tags, a fixed list of su and
 * superuser file paths, and a `which su` probe. isEmulator builds a score from Build properties,
 * the GL renderer string, an external-storage folder and the radio version. isAdbEnabled reads the
 * ADB entry from system settings. The only shared state is the emulator score, which is computed
 * on the first isEmulator call and cached in a static field for later calls.
 */
package app.util;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class DeviceIntegrity {

    /**
     * Captured once when the class loads; isAdbEnabled compares it against JELLY_BEAN to choose
     * which settings table to read.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Cache for isEmulator: -1 means not yet computed. Any value of 0 or more is reused as is, so
     * a change in the checked signals later in the same process is not seen.
     */
    public static int emulatorScore = -1;


    /**
     * Returns true on the first positive signal, in this order: build tags, the listed file paths,
     * then output from which su. An exception in the file or process steps is printed and checking
     * goes on. Only an exception in the last step reaches the final return false.
     */
    public static boolean isRooted() {
        String buildTags = android.os.Build.TAGS;

        //Check for test-keys
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        //Check common root folders
        try {
            String[] paths = {"/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon", "/dev/com.koushikdutta.superuser.daemon/",
                    "/system/xbin/daemonsu", "/sbin/su", "/system/bin/su", "/system/bin/failsafe/su", "/system/xbin/su", "/system/xbin/busybox",
                    "/system/sd/xbin/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su"};

            for (String path : paths) {
                if ((new File(path)).exists()) return true;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        //Check if command "su" exists
        Process process = null;
        try {
            String command[] = {"/system/xbin/which", "su"};
            // Runs which su. Any line on its output, meaning a resolved path, counts as root;
            // empty output returns false directly.
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            // Runs even after the return inside the try block, so the child process is destroyed
            // on every path.
            if (process != null) process.destroy();
        }
        return false;
    }

    /**
     * Each Build property group adds 1, no matter how many of its markers match. The GL renderer,
     * shared folder and radio checks add 10 each. Because the test is more than 3, either four
     * property groups or any single 10-point signal is enough. Example: product, brand and
     * hardware matching give 3, which returns false; a blank radio version adds 10, giving 13,
     * which returns true.
     */
    public static boolean isEmulator() {
        if (emulatorScore < 0) {
            int score = 0;

            String product = Build.PRODUCT;
            if (product.contains("sdk") ||
                    product.contains("Andy") ||
                    product.contains("ttVM_Hdragon") ||
                    product.contains("google_sdk") ||
                    product.contains("Droid4X") ||
                    product.contains("nox") ||
                    product.contains("sdk_x86") ||
                    product.contains("sdk_google") ||
                    product.contains("vbox86p")) {
                score++;
            }

            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equals("unknown") ||
                    manufacturer.equals("Genymotion") ||
                    manufacturer.contains("Andy") ||
                    manufacturer.contains("MIT") ||
                    manufacturer.contains("nox") ||
                    manufacturer.contains("TiantianVM")) {
                score++;
            }

            String brand = Build.BRAND;
            if (brand.equals("generic") ||
                    brand.equals("generic_x86") ||
                    brand.equals("TTVM") ||
                    brand.contains("Andy")) {
                score++;
            }

            String device = Build.DEVICE;
            if (device.contains("generic") ||
                    device.contains("generic_x86") ||
                    device.contains("Andy") ||
                    device.contains("ttVM_Hdragon") ||
                    device.contains("Droid4X") ||
                    device.contains("nox") ||
                    device.contains("generic_x86_64") ||
                    device.contains("vbox86p")) {
                score++;
            }

            String model = Build.MODEL;
            if (model.equals("sdk") ||
                    model.equals("google_sdk") ||
                    model.contains("Droid4X") ||
                    model.contains("TiantianVM") ||
                    model.contains("Andy") ||
                    model.equals("Android SDK built for x86_64") ||
                    model.equals("Android SDK built for x86")) {
                score++;
            }

            String hardware = Build.HARDWARE;
            if (hardware.equals("goldfish") ||
                    hardware.equals("vbox86") ||
                    hardware.contains("nox") ||
                    hardware.contains("ttVM_x86")) {
                score++;
            }

            String fingerprint = Build.FINGERPRINT;
            if (fingerprint.contains("generic/sdk/generic") ||
                    fingerprint.contains("generic_x86/sdk_x86/generic_x86") ||
                    fingerprint.contains("Andy") ||
                    fingerprint.contains("ttVM_Hdragon") ||
                    fingerprint.contains("generic_x86_64") ||
                    fingerprint.contains("generic/google_sdk/generic") ||
                    fingerprint.contains("vbox86p") ||
                    fingerprint.contains("generic/vbox86p/vbox86p")) {
                score++;
            }

            // An exception here, or a null renderer string, leaves the score unchanged.
            try {
                // Check Render device Name
                String render = GLES20.glGetString(GLES20.GL_RENDERER);
                if (render != null) {

                    if (render.contains("Bluestacks") || render.contains("Translator")) {
                        score += 10;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Builds <external storage>/windows/BstSharedFolder; its existence alone pushes the
            // score past the threshold.
            try {
                // Check emulators folder
                File sharedFolder = new File(
                        Environment.getExternalStorageDirectory().toString()
                                + File.separatorChar
                                + "windows"
                                + File.separatorChar
                                + "BstSharedFolder");

                if (sharedFolder.exists()) {
                    score += 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String radioVersion = Build.getRadioVersion();
                if (radioVersion == null
                        || radioVersion.toString().trim().length() == 0
                        || radioVersion.equals("1.0.0.0")) {
                    score += 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stored only after every check has run; later calls skip straight to the threshold
            // test.
            emulatorScore = score;
        }
        return emulatorScore > 3;
    }

    /**
     * The setting is treated as on only when it equals 1. It defaults to 0 when the entry is
     * absent, so a missing entry reports false.
     */
    public static boolean isAdbEnabled(Context context) {

        // Above JELLY_BEAN the value comes from Settings.Global; on JELLY_BEAN and earlier it
        // comes from Settings.Secure.
        if (DeviceIntegrity.sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
            return 1 == Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0);
        } else {
            return 1 == Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ADB_ENABLED, 0);
        }
    }
}
