package com.selnozo.kgd;

/**
 * An advertisement banner: its id and the URL of its image.
 */
public class Advertisment {
    private int id;
    private String imagePath;

    public Advertisment(int id, String imagePath) {
        this.id = id;
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
