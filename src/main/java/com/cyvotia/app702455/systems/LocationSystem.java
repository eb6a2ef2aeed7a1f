package com.cyvotia.app702455.systems;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location; it asks for no updates of its own.
 */
public class LocationSystem extends BaseSystem {

    private LocationManager locationManager;

    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null;
    }

    /**
     * Returns the newest last known fix among the enabled providers, or null when none has one,
     * the system is not created or the app may not read the location.
     */
    public final Location getLocation() {
        Location best = null;
        if (locationManager != null) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                LogSystem.getLogger().warn("No permission to read the location");
            }
        }
        return best;
    }
}
