package com.selnozo.kgd;

import java.io.Serializable;

/**
 * A point by latitude and longitude; Serializable so it survives in a saved instance state.
 */
public class Location implements Serializable {
    private double lattitude;
    private double longitude;

    public Location(double lattitude, double longitude) {
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
