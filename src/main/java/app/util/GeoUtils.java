/*
 * Static helpers for an Android screen. They show OK-only dialogs, compute distances between
 * coordinates, and record the last known location in two shared strings or turn it into a street
 * address. They also read the device's Android ID, report whether a network is active, and check
 * passwords. A numeric ID check reads a birth date from the number and tests it for a plausible
 * year, month and day. Location and geocoder failures are caught and printed, leaving defaults in
 * place.
 */
package app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.amgeneral.amassurance.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;
import dialog.DialogHolder;

public class GeoUtils {
    /**
     * Both stay empty until updateLastLocation gets a fix; they are shared by all callers.
     */
    public static String longitude = "";
    public static String latitude = "";


    /**
     * Shows a non-cancelable dialog titled with the message string resource; its single OK button
     * just dismisses it.
     */
    public static void showMessage(Context context, String message) {
        AlertDialogBuilder builderSingle = new AlertDialogBuilder(context);
        builderSingle.title = context.getString(R.string.message);
        builderSingle.message = message;
        builderSingle.cancelable = false;
        DialogClickListener yesListener = new DialogClickListener() {
            @Override
            public void onClick(DialogHolder dialog) {
                dialog.dialog.dismiss();
            }
        };
        String strYes = context.getString(R.string.ok);
        builderSingle.showPositiveButton = true;

        builderSingle.positiveListener = yesListener;
        builderSingle.positiveText = strYes;
        builderSingle.build().show();
    }

    public static void showDialog(Context context, String title, String message) {
        AlertDialogBuilder builderSingle = new AlertDialogBuilder(context);
        builderSingle.title = title;
        builderSingle.message = message;
        builderSingle.cancelable = false;
        DialogClickListener yesListener = new DialogClickListener() {
            @Override
            public void onClick(DialogHolder dialog) {
                dialog.dialog.dismiss();
            }
        };
        String strYes = context.getString(R.string.ok);
        builderSingle.showPositiveButton = true;

        builderSingle.positiveListener = yesListener;
        builderSingle.positiveText = strYes;
        builderSingle.build().show();
    }

    /**
     * Distance between two points given by latitude and longitude in DEGREE.
     *
     * @return distance will returned in kilometers
     */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        // Spherical law of cosines: cos of the central angle is sin·sin plus cos·cos·cos of the
        // longitude difference.
        double a1 = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2));
        double a2 = Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(lng1 - lng2));
        // Rounding can push the sum slightly above 1 for identical points, which would make acos
        // return NaN.
        double radians = Math.acos(Math.min(1, a1 + a2));
        double dist = radians * 180 / Math.PI;
        // 60 nautical miles per degree, 1.1515 statute miles each, 1.609344 km per mile
        dist = dist * 60 * 1.1515 * 1.609344;
        return dist;
    }


    public static void updateLastLocation(Context context) {
        try {
            LocationHelper.getLastKnownLocation(true, context);
            Location location = LocationHelper.getLastKnownLocation(true, context);
            // With no location the previous coordinates are kept, as they are when an exception is
            // caught.
            if (location != null) {
                GeoUtils.latitude = String.valueOf(location.getLatitude());
                GeoUtils.longitude = String.valueOf(location.getLongitude());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Convert degree to radians
     *
     * @return : double of radians
     */
    public static double toRadians(double degrees) {
        return (degrees * Math.PI) / 180.0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever an active network is reported, without looking at its connection state.
        return networkInfo != null;
    }



    public static boolean isStrongPassword(String password) {
        // At least eight characters with one uppercase letter, one lowercase letter, one digit and
        // one of #?!@$%^&*-; "Abcdef1!" passes, "abcdef1!" fails.
        final String PATTERN = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$";
        Pattern pattern = Pattern.compile(PATTERN);
        // Null or empty input is rejected before matching.
        return !TextUtils.isEmpty(password) && pattern.matcher(password).matches();
    }

    public static String getAddressFromLocation(Context context) {
        String retAddress = "";
        try {
            LocationHelper.getLastKnownLocation(true, context);
            Location location = LocationHelper.getLastKnownLocation(true, context);
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            if (location != null) {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // An empty list makes get(0) throw, which the catch turns into an empty result.
                if (addresses != null) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("");
                    // The max line index is inclusive, and -1 means no lines, giving an empty
                    // string.
                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                    }
                    // trim drops the newline added after the last line.
                    retAddress = strReturnedAddress.toString().trim();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retAddress;
    }


    public static boolean isValidIdNumber(String idNumber) {

        boolean validDob = false;
        boolean validDay = false;
        boolean isLeapYear = false;
        boolean  validYear = false;

        // Empty or non-digit input is rejected here; null would throw.
        if (!idNumber.matches("[0-9]+")) {
            return false;
        } else {

            String month;
            String year;

            String day;
            // With 12 digits, "850612345678" gives birth date "850612", year "85", month "06" and
            // day "12". Fewer than ten digits make a substring call throw.
            String birthDate = idNumber.substring(0, idNumber.length() - 6);
            year = birthDate.substring(0, birthDate.length() - 4);
            month = birthDate.substring(0, birthDate.length() - 2);
            month = month.substring(2, month.length());
            day = birthDate.substring(4, birthDate.length());
            String startingNumber = String.valueOf(birthDate.charAt(0));
            // A leading 0 or 1 means the 2000s and anything else the 1900s, so "85" becomes 1985
            // and "05" becomes 2005.
            if (startingNumber.equals("0") || startingNumber.equals("1")) {
                year = "20" + year;
            } else {
                year = "19" + year;
            }

            // Only a 12-digit number yields a four-digit year here; other lengths leave validYear
            // false and the result false.
            if (year.length() == 4 ) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // Accepts years from a century ago up to the current year, both inclusive.
                if (Integer.parseInt(year) >= currentYear - 100 && Integer.parseInt(year) <= currentYear) {
                    validYear = true;
                } else {
                    validYear = false;
                }
            }

            System.out.print("isValidateName" + validYear);

            if (validYear) {
                // Gregorian rule: century years must divide by 400, so 2000 is a leap year and
                // 1900 is not.
                isLeapYear = ((Integer.parseInt(year) % 100 == 0) ?
                        Integer.parseInt(year) % 400 == 0 : Integer.parseInt(year) % 4 == 0);
            }

            // A month above 12 leaves validDob false, so the result is false.
            if (validYear && Integer.parseInt(month) <= 12) {
                validDob = true;
                if (Integer.parseInt(month) == 1 ||
                        Integer.parseInt(month) == 3 ||
                        Integer.parseInt(month) == 5 ||
                        Integer.parseInt(month) == 7 ||
                        month.equalsIgnoreCase("08") ||
                        Integer.parseInt(month) == 10 ||
                        Integer.parseInt(month) == 12) {
                    if (Integer.parseInt(day) <= 31 && Integer.parseInt(day) != 0) {
                        validDay = true;
                    } else {
                        validDay = false;
                    }

                } else if (Integer.parseInt(month) == 2) {
                    // February allows day 29 only in a leap year, so 290229 passes (2029 is not in
                    // range, but 000229 with year 2000 does).
                    if (isLeapYear) {
                        if (Integer.parseInt(day) <= 29 && Integer.parseInt(day) != 0) {
                            validDay = true;
                        } else {
                            validDay = false;
                        }
                    } else {
                        if (Integer.parseInt(day) <= 28 && Integer.parseInt(day) != 0) {
                            validDay = true;
                        } else {
                            validDay = false;
                        }
                    }


                } else if (Integer.parseInt(month) == 4 ||
                        Integer.parseInt(month) == 6 ||
                        month.equalsIgnoreCase("09") ||
                        Integer.parseInt(month) == 11) {

                    if (Integer.parseInt(day) <= 30 && Integer.parseInt(day) != 0) {
                        validDay = true;
                    } else {
                        validDay = false;
                    }

                } else {
                    // month 00
                    validDay = false;
                }

            }
        }
        // Both the month range and the day-in-month check must pass.
        return validDob && validDay;

    }


}
