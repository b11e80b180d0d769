/*
 * Computes great-circle distances in kilometres between latitude/longitude pairs and orders cities
 * by their stored distance.
 */
package com.selnozo.kgd;

import java.util.ArrayList;
import java.util.Arrays;

public class DistanceUtility {

    static double calculateDistance(double currentLat, double currentLon, double dealLat, double dealLon){
        double result,distance;
        // A coordinate of exactly 0 counts as unknown and yields 100000, which sorts after any
        // real distance.
        if (currentLat == 0 || dealLat == 0 || currentLon ==0 || dealLon == 0){
            result = 100000;
        }else {
            // Spherical law of cosines: the cosine of the central angle between the two points.
            distance = Math.sin(deg2rad(currentLat)) * Math.sin(deg2rad(dealLat)) + Math.cos(deg2rad(currentLat)) * Math.cos(deg2rad(dealLat)) * Math.cos(deg2rad(currentLon - dealLon));
            // Rounding can take the sum just past 1 for equal points, where acos would give NaN.
            distance = rad2deg(Math.acos(Math.min(distance, 1)));
            // Degrees of arc times 60 give nautical miles, times 1.1515 statute miles, times
            // 1.609344 kilometres; one degree comes to about 111.2 km.
            result = distance * 60 * 1.1515;
            result = result * 1.609344;
        }
        return result;
    }

    static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Insertion sort on a copied array, ascending by getDistance. Equal distances keep their input
     * order, and the passed list is not reordered.
     */
    static ArrayList<City> sortCityDistance(ArrayList<City> cities){
        City[] city = cities.toArray(new City[cities.size()]);
        for (int i = 1; i < city.length; i++) {
            for (int j = i; j > 0; j--) {
                if (city[j].getDistance() < city[j - 1].getDistance()) {
                    City temp = city[j];
                    city[j] = city[j - 1];
                    city[j - 1] = temp;
                }
            }
        }
        return new ArrayList<City>(Arrays.asList(city));
    }
}
