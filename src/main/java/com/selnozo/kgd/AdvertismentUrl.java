/*
 * An advertisement that stores a URL string along with the id and image path kept by Advertisment.
 */
package com.selnozo.kgd;

public class AdvertismentUrl extends Advertisment {
    String url;

    public AdvertismentUrl(int id, String imagePath, String url) {
        super(id, imagePath);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
