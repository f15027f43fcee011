/*
 * Starts AppMetrica when the process starts and keeps a static handle to the application.
 */
package com.dornetec.multicookerRecipes;

import android.app.Application;

import com.dornetec.multicookerRecipes.utils.AdHelper;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

/**
 * The application: activates AppMetrica and holds the ad helper that MainActivity creates.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public AdHelper adHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before activation, so getInstance is non-null once onCreate has run; before that it
        // returns null.
        instance = this;
        YandexMetrica.activate(getApplicationContext(),
                YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build());
    }
}
