/*
 * Decides whether a new location fix should replace the current best one. It weighs how much newer
 * the fix is, how its accuracy compares and whether both fixes came from the same provider.
 */
package br.com.zenrodex.commons.utils;

import android.location.Location;

/**
 * Location fix comparison.
 */
public class GPSUtils {

    private static final long TWO_MINUTES = 2 * 60 * 1000;

    private GPSUtils() {
    }

    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            return false;
        }
        if (currentBestLocation == null) {
            return true;
        }

        // Fixes more than two minutes apart are decided by age alone: the newer one wins and the
        // older one loses, whatever their accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so a positive delta means the new fix is worse. The cast
        // truncates, e.g. 10.5 against 10.0 gives 0 and counts as equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
