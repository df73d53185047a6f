package com.pritero.android.map;

import android.location.Location;

/**
 * Location callback that does not depend on the map SDK's listener type.
 */
public interface MapLocationListener
{
    /**
     * on Location Changed
     * @param location
     */
    void onLocationChanged(Location location);
}
