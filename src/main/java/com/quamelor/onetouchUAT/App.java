/*
 * Keeps the foreground activity in shared state, marks every activity as secure, and on each
 * process-level resume runs a chain of device checks before asking Google Play Integrity for a
 * token. The checks run in order: emulator, root, ADB, an su binary on PATH, su-named services,
 * build tags, then the signing-certificate digest. The first check that fails shows a dialog that
 * cannot be cancelled and whose OK button ends the process. PlayIntegrityTask sends a token to a
 * server URL read from resources and parses the verdict. Only when the device, basic and strong
 * labels are all present does it schedule StartupRouter; any other outcome leads to the same
 * dialog. The static instance and currentActivity fields are written by onCreate and
 * onActivityResumed and read by the lifecycle handlers and the dialog code.
 */
package com.quamelor.onetouchUAT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import callbacks.TaskFailureListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.amgeneral.amassurance.R;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;
import dialog.DialogHolder;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import listeners.TaskSuccessListener;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.DeviceIntegrity;

public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned in onCreate and returned by getInstance, so it is null until the application object
     * has been created.
     */
    public static App instance;
    /**
     * Written only in onActivityResumed and never cleared here, so it holds the activity that was
     * resumed most recently, even after that activity pauses.
     */
    public static Activity currentActivity;

   @SuppressLint("HardwareIds")
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Registered before any activity exists, so onActivityCreated applies FLAG_SECURE to every
        // activity of the app.
        registerActivityLifecycleCallbacks(this);
        instance = this;
        // The process lifecycle observer gets ON_START, ON_RESUME and ON_STOP for the app as a
        // whole, not for each activity, which is what drives onResume and the background handling
        // below.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

       System.out.println("deviceid===App" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The string resource must hold only digits, or parseLong throws and startup fails. The
        // value becomes the cloud project number of the integrity request.
        productNumber = Long.parseLong(getString(R.string.prono));
    }

    public static boolean isInBackground = false;

    /**
     * ON_STOP arrives once the last visible activity stops. If the current screen is one of the
     * five listed names (compared case-insensitively), MainActivity is started and that screen is
     * finished, so it is not on top when the user comes back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        isInBackground = true;
        if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MeActivity") ||
                currentActivity.getClass().getSimpleName().equalsIgnoreCase("ProfileActivity") ||
                currentActivity.getClass().getSimpleName().equalsIgnoreCase("MyPolicyActivity") ||
                currentActivity.getClass().getSimpleName().equalsIgnoreCase("MotorPoliciesActivity") ||
                currentActivity.getClass().getSimpleName().equalsIgnoreCase("PAPoliciesActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // removed rather than a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(intent);
            currentActivity.finish();
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        isInBackground = false;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public RequestQueue requestQueue;
    public Context appContext;

    public Long productNumber;


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        int emulatorScore = DeviceIntegrity.emulatorScore;

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The checks are nested, so the first one that fails shows the dialog and the later ones
        // never run. For example, on a device where isAdbEnabled returns true, checkRooted, the
        // service scan and the integrity request are all skipped.
        boolean isEmulator = DeviceIntegrity.isEmulator();

         if (!isEmulator) {

            boolean isRooted = DeviceIntegrity.isRooted();
            if (!isRooted) {

                boolean adbEnabled = DeviceIntegrity.isAdbEnabled(getApplicationContext());
                if (!adbEnabled) {

                        // checkRooted and checkRunningProcesses return true when they find
                        // something, so a result of false means the check passed. checkDeviceBuild
                        // and checkSignedStatus return true when they pass.
                        if (checkRooted() == false) {

                            if (checkRunningProcesses(activityManager) == false) {

                                if (checkDeviceBuild() == true) {
                                    if (checkSignedStatus(this) == true) {

                                            //google play integrity
                                            IntegrityManager integrityService = IntegrityManagerFactory.create(getApplicationContext());
                                            // The nonce comes from a string resource and the
                                            // project number from the value parsed in onCreate.
                                            String nonce = getString(R.string.nonce);
                                            Long cloud_project_number = productNumber;
                                            IntegrityTokenRequest integrityTokenRequest = IntegrityTokenRequest.builder()
                                                    .setNonce(nonce)
                                                    .setCloudProjectNumber(cloud_project_number)
                                                    .build();
                                            // The request is asynchronous: onResume returns at
                                            // once, and the outcome reaches the success or failure
                                            // listener later.
                                            integrityService.requestIntegrityToken(integrityTokenRequest)
                                                    .addOnSuccessListener(new TaskSuccessListener(this, 2))
                                                    .addOnFailureListener(new TaskFailureListener(this, 3));
                                    } else {
                                        // Every failing branch shows the same message, so the
                                        // dialog does not tell the user which check failed.
                                        showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                                    }
                                } else {
                                    showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                                }
                            } else {
                                showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                            }

                        } else {
                            showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                        }
                } else {
                    showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                }

            } else {
                showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
            }

        } else {
            showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
        }
    }



    /* Signature check */
    private boolean checkSignedStatus(Context context) {
        // Computes a SHA-1 digest of each signing certificate, Base64-encodes it and compares it
        // with the fixed expected value. It returns true as soon as one certificate matches. Any
        // exception, such as a missing package or an unavailable digest, is swallowed and ends in
        // false, which onResume treats as a failed check.
        try {
            for (Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                signature.toByteArray();

                // A fresh digest for each signature keeps the bytes of different certificates from
                // being hashed together.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT ends the text with a newline, which is why the comparison below
                // trims the string first.
                final String currentSignature = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                Log.d("REMOVE_ME", "Include this string as a value for SIGNATURE:" + currentSignature);
                //compare signatures
                String expectedSignature="oQn3yBbJnNjub/+M6txujIRN/j8=";
                if (expectedSignature.equals(currentSignature.trim()) == true){
                    return true;
                }
            }
        }
        catch (Exception e) { }

        return false;
    }

    /* Device build checks */
    private boolean checkDeviceBuild() {
        // Build.TAGS containing "test-keys" marks a build signed with test keys, which fails the
        // check. Null tags count as a pass.
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return false;
        } else {
            return true;
        }

    }

    /* Looks for an su binary in the directories of PATH */
    private boolean checkRooted() {
        // Splits PATH on File.pathSeparator and looks for a file named su in each entry. For
        // example, "/sbin:/system/bin" probes /sbin/su and /system/bin/su. A null PATH returns
        // false, meaning nothing was found.
        String path = System.getenv("PATH");
        if (path != null) {
            for (String directory : path.split(File.pathSeparator)) {
                if (new File(directory, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /* Method to perform checks on running services */
    private boolean checkRunningProcesses(ActivityManager activityManager) {
        boolean services_su = false;
        // At most 300 running services are returned, so any beyond that are not examined. Null is
        // handled by skipping the loop.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(300);
        if (runningServices != null)
            for (int i = 0; i < runningServices.size(); i++) {
                final String serviceProcess = runningServices.get(i).process;
                // The match is a case-sensitive substring test on the process name. The loop keeps
                // going after a hit, but the result is still true if any service matches.
                if (serviceProcess.contains("supersu") || serviceProcess.contains("superuser")) {
                    services_su = true;
                }
            }

        return services_su;
    }

    public class TrustAllCertsManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Holds the token passed to the constructor, and doInBackground ignores its params. hasError
     * is set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    public class PlayIntegrityTask extends AsyncTask<String, Integer, String[]> {
        public String integrityToken;
        public boolean hasError = false;
        public final App app = App.this;

        public PlayIntegrityTask(String integrityToken) {
            this.integrityToken = integrityToken;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String[] doInBackground(String... params) {

            try {

                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Passing null key managers, trust managers and random source makes the context
                // use the platform defaults.
                sslContext.init(null, null, null);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system trust store. Its first manager
                // is cast to X509TrustManager and handed to OkHttp together with the socket
                // factory.
                trustManagerFactory.init((KeyStore) null);

                OkHttpClient.Builder client = new OkHttpClient.Builder();
                client.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
                client.hostnameVerifier(new SystemHostnameVerifier(this));

                // Connect, read and write each wait up to 30 seconds, and the response cache is
                // turned off.
                client.connectTimeout(30, TimeUnit.SECONDS);
                client.readTimeout(30, TimeUnit.SECONDS);
                client.writeTimeout(30, TimeUnit.SECONDS);
                client.cache(null);

                // The body is an empty JSON object. The token itself travels in the
                // Integrity-Token header.
                JSONObject json = new JSONObject();
                MediaType jsonType = MediaType.get("application/json");

                RequestBody jsonStringBody = RequestBody.create(json.toString(),
                        jsonType);

                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();

                requestBuilder.addHeader("Package-Name", "com.example.mobileapp");

                requestBuilder.addHeader("Integrity-Token", integrityToken);

                requestBuilder.method("POST", jsonStringBody);
                requestBuilder.url(getString(R.string.playintegrity));

                okhttp3.Request request = requestBuilder.build();

                System.out.println("com.example.mobileapp");
                System.out.println("mintegrityToken=========App");
                System.out.println("url=========" + getString(R.string.playintegrity));

                Call call = client.build().newCall(request);
                // execute blocks until the response arrives, which is acceptable only because this
                // runs off the main thread. Network and TLS failures throw and reach the outer
                // catch.
                Response response = call.execute();
                System.out.println("response=========" + response);
                System.out.println("response=========" + "success" + (response.code() >= 200 && response.code() < 300));


                // Only 2xx status codes are parsed. Any other code is returned as an error pair.
                if (response.code() >= 200 && response.code() < 300) {
                    ResponseBody responseBody = response.body();
                    Log.d("TAG", "resBody play integrity" + responseBody);

                    if (responseBody != null) {

                        try {
                            // string() reads the whole body into memory before it is parsed as
                            // JSON.
                            String responseBodyString = responseBody.string();
                            System.out.println("responseBodyString***" + responseBodyString);
                            JSONObject resultJsonObject = new JSONObject(responseBodyString);
                            // A top-level "error" key from the server produces the error pair
                            // without looking at any verdict.
                            if (resultJsonObject.has("error")) {
                                hasError = true;
                                return new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};
                            } else {
                                System.out.println("deviceIntegrity" + resultJsonObject.getJSONObject("tokenPayloadExternal").has("deviceIntegrity"));
                                // If deviceIntegrity is missing, hasError is set, and
                                // getJSONObject below then throws a JSONException. The outer catch
                                // turns that into the error pair. The same happens when
                                // tokenPayloadExternal itself is absent.
                                if (!resultJsonObject.getJSONObject("tokenPayloadExternal").has("deviceIntegrity")) {
                                    hasError = true;
                                }
                                responseBody.close();
                                // A successful result is a one-element array holding the
                                // deviceIntegrity object as JSON text.
                                return new String[]{resultJsonObject.getJSONObject("tokenPayloadExternal").getJSONObject("deviceIntegrity").toString()};
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            hasError = true;
                            responseBody.close();
                            return new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};
                        }
                    } else {
                        hasError = true;
                        return new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};

                    }
                } else {
                    hasError = true;
                    return new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};

                }

            } catch (Exception e) {
                hasError = true;
                System.out.println(e.getMessage() + "play integrity response exception");
                e.printStackTrace();
                return new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};

            }
        }


        @Override
        public void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result != null) {
                System.out.println("hasError" + hasError);
                if (hasError) {
                    System.out.println("hasError if" + hasError);
                    showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));

                } else {
                    boolean isdevice;
                    boolean isbasic;
                    boolean isstrong;
                    // The labels are found by substring search on the JSON text, not by parsing
                    // the verdict array.
                    isdevice = result[0].contains("MEETS_DEVICE_INTEGRITY");
                    isbasic = result[0].contains("MEETS_BASIC_INTEGRITY");
                    isstrong = result[0].contains("MEETS_STRONG_INTEGRITY");

                    System.out.println("isdevice" + isdevice + isbasic + isstrong);
                    // All three labels are required. For example, a verdict of
                    // {"deviceRecognitionVerdict":["MEETS_BASIC_INTEGRITY","MEETS_DEVICE_INTEGRITY"]}
                    // lacks the strong label and shows the error dialog.
                    if (isdevice && isbasic && isstrong) {
                            // onPostExecute runs on the main thread, so this Handler posts to the
                            // main looper and StartupRouter runs there about 100 ms later.
                            new Handler().postDelayed(new StartupRouter(this), 100);

                    } else {
                        showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                    }
                }
            } else{
                System.out.println("errr" + result);
                showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
            }
        }
    }

    /**
     * Builds the dialog on the given context, which callers pass as currentActivity. It cannot be
     * dismissed by back or by an outside touch, so the OK button is the only way out, and that
     * button ends the process.
     */
    public final void showErrorDialog(Context context,String errorMessage) {
    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.title = context.getString(R.string.err_warning);
        alertDialogBuilder.message = errorMessage;
        alertDialogBuilder.cancelable = false;
        alertDialogBuilder.canceledOnTouchOutside = false;
        String msg = context.getString(R.string.ok);
        DialogClickListener listener = new DialogClickListener() {
        @Override
        public void onClick(DialogHolder dialogHolder) {
            dialogHolder.dialog.dismiss();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

            // Asks the system to kill the app's own background processes before exiting.
            activityManager.killBackgroundProcesses(context.getPackageName());
            System.out.println("killed");

            System.out.println("finishAndRemoveTask");
            // System.exit(0) ends the process, so nothing after this call in the app runs.
            System.exit(0);
        }
    };alertDialogBuilder.positiveListener = listener;alertDialogBuilder.positiveText = msg;
        alertDialogBuilder.build().show();

}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // FLAG_SECURE blocks screenshots and screen recording and hides the window's contents in
        // the recent-apps view.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resumed activity becomes the target of the error dialogs and of the background
        // redirect.
        currentActivity = activity;
        FrameLayout view = (FrameLayout) activity
                .findViewById(android.R.id.content);
        // Takes the view with id customSplash out of the activity's content frame each time the
        // activity resumes.
        view.removeView(currentActivity.findViewById(R.id.customSplash)); //remove default splash
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * The Volley queue is created lazily on the first call, using the application context. A null
     * request throws NullPointerException before any queue is created.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        Objects.requireNonNull(req);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }

}
