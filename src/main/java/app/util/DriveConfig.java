/*
 * Public static fields with no methods and no locking: any screen or service reads and writes them
 * directly, and they return to these defaults only when the process starts again. Most text fields
 * start as empty strings so callers can compare them without null checks, while startTimeText,
 * startAddress and endAddress start null and the counters start at 0.
 */
package app.util;

import com.quamelor.Data.NameDriverData;
import com.quamelor.onetouchUAT.torravik.TripState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide state shared by the screens and services: start-up flags, the AES key material that
 * SecurePrefs.loadKeys copies in, the running trip's counters, and the level thresholds.
 */
public class DriveConfig {
    /** Points needed for levels 1 to 10. */
    public static List<Integer> levelPoints = Arrays.asList(100, 250, 500, 1000, 2000, 3500, 5000, 7500, 10000, 15000);

    public static boolean appLaunched;
    public static boolean forceRegister;
    public static boolean isRecording;
    public static boolean hasAlarmed;
    public static boolean isSpeaking;
    public static int notificationCount;

    /** AES salt, IV and password (SecurePrefs.loadKeys). */
    public static String aesSalt = "";
    public static String aesIvSpec = "";
    public static String aesPassword = "";
    public static String clientString = "";
    public static String lastAddress = "";

    /**
     * Created once when the class loads; every reader sees the same object until it is reassigned.
     */
    public static TripState currentTrip = new TripState();
    /** The running trip's start and end time (R.string.common_date_format), addresses and flags. */
    public static String tripStartTime = "";
    public static String tripEndTime = "";
    public static String startTimeText;
    public static String startAddress;
    public static String endAddress;
    public static int locationFlag;
    public static boolean mockLocationDetected;
    public static String tripDistance = "";
    public static String runningTimeText = "";
    public static int idleSeconds;
    public static int runningSeconds;
    public static int hardBrakeCount;
    public static int rapidAccelCount;
    public static int distractionCount;
    public static int speedPenalty;
    /**
     * Created once and shared; ArrayList is not synchronized, so a service and a screen writing at
     * the same time need their own coordination.
     */
    public static List<Double> speedSamples = new ArrayList<>();
    public static List<String> hardBrakeEvents = new ArrayList<>();
    public static List<String> rapidAccelEvents = new ArrayList<>();

    public static List<NameDriverData> nameDriverList = new ArrayList<>();
}
