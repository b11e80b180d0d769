/*
 * Holds one city as a Serializable value: an id, a name, coordinates and a distance fixed at
 * construction, plus promotion and contact flags and a promotion URL that can be changed later.
 */
package com.selnozo.kgd;

import java.io.Serializable;

public class City implements Serializable {
    private double lattitude;
    private double longitude;
    private double distance;
    private int id;
    /**
     * Both flags start false and the URL starts empty; the constructor does not set them, so only
     * their setters change them.
     */
    private boolean promotionAlertActive = false;
    private boolean contactFetchActive = false;
    private String promotionAlertUrl = "";
    private String cityName;

    /**
     * Coordinates and distance are stored as given, with no range check.
     */
    public City(int id, String cityName, double lattitude, double longitude, double distance) {
        this.id = id;
        this.cityName = cityName;
        this.lattitude = lattitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public int getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public String getPromotionAlertUrl() {
        return promotionAlertUrl;
    }

    public void setPromotionAlertUrl(String promotionAlertUrl) {
        this.promotionAlertUrl = promotionAlertUrl;
    }

    public boolean isContactFetchActive() {
        return contactFetchActive;
    }

    public void setContactFetchActive(boolean contactFetchActive) {
        this.contactFetchActive = contactFetchActive;
    }

    public boolean isPromotionAlertActive() {
        return promotionAlertActive;
    }

    public void setPromotionAlertActive(boolean promotionAlertActive) {
        this.promotionAlertActive = promotionAlertActive;
    }

    /**
     * Builds a new Location from the stored coordinates on each call, so changing the returned
     * object leaves this city unchanged.
     */
    public Location getCityLocation() {
        return new Location(lattitude, longitude);
    }
}
