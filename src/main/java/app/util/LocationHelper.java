/*
 * Returns the first last-known location offered by the LocationManager's providers, or null when
 * no provider has one or location permission is missing.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationHelper {
    /**
     * enabledOnly is passed on to getProviders. The first non-null last-known
     * fix is returned, in provider order.
     */
    public static Location getLastKnownLocation(boolean enabledOnly,Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(enabledOnly);

        for (String provider : providers) {
            // Requires fine or coarse permission; with neither granted it returns null before any
            // provider is queried.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }

        return null;
    }
}
