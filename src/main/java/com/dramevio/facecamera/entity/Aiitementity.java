/*
 * Pairs a style's icon resource id with its name, both fixed at construction.
 */
package com.dramevio.facecamera.entity;

/**
 * AI拍照风格：图标和名称
 */
public class Aiitementity {
    private int image;
    private String name;

    public Aiitementity(int image, String name) {
        this.image = image;
        this.name = name;
    }
}
