package com.dornetec.multicookerRecipes.utils;

/**
 * Fragments that SearchTask fades out while a list loads and fades in afterwards.
 */
public interface FragmentLoaderAnimations {
    void setFadeInLoading();

    void setFadeOutLoading();
}
