package com.dornetec.multicookerRecipes.utils;

/**
 * A cross-promo app from the promo server's list.
 */
public class PromoAppEntity {
    String title;
    String pkg;
    String icon; // The icon's address, relative to the list's

    public String getTitle() {
        return title;
    }

    public String getPkg() {
        return pkg;
    }
}
