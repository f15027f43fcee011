/*
 * Runs off the main thread. It checks the network through the activity, downloads the JSON list
 * and parses it for each app's package and icon path. It then downloads every icon, and only then
 * writes any file. Icons are written before the list, so whoever reads the kept list finds the
 * icons it names already stored.
 */
package com.dornetec.multicookerRecipes.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornetec.multicookerRecipes.MainActivity;
import com.dornetec.multicookerRecipes.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches the cross-promo list and the apps' icons from the promo server when the network is up,
 * and keeps them in the app's files (the list as DataHelper.PROMO_FILE, each icon as
 * "<package>.png"). Any failure leaves the last kept list as it was.
 */
public class PromoAppLoaderTask extends AsyncTask<MainActivity, Void, Void> {

    @Override
    protected Void doInBackground(MainActivity... activities) {
        MainActivity activity = activities[0];
        // With no network nothing is fetched, and the kept files stay as they are.
        if (!activity.isNetworkAvailable()) return null;
        Context context = activity.getApplicationContext();
        try {
            URL listUrl = new URL(context.getString(R.string.promo_server_url));
            byte[] list = fetch(listUrl);
            // A body that parses to null makes the loop throw NullPointerException, which the
            // RuntimeException catch absorbs.
            PromoAppEntity[] apps = new Gson().fromJson(new String(list, "UTF-8"), PromoAppEntity[].class);
            Map<String, byte[]> icons = new LinkedHashMap<>();
            for (PromoAppEntity app : apps) {
                // The icon path is resolved against the list's URL, so a relative path points next
                // to the list.
                icons.put(app.getPkg() + ".png", fetch(new URL(listUrl, app.icon)));
            }
            for (Map.Entry<String, byte[]> icon : icons.entrySet()) {
                write(context, icon.getKey(), icon.getValue());
            }
            write(context, DataHelper.PROMO_FILE, list);
        } catch (IOException | RuntimeException e) {
            Log.w("Promo", "Promo apps not loaded: " + e);
        }
        return null;
    }

    private static byte[] fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Each connect and each read waits at most 5 seconds, so a silent server ends the task
        // instead of stalling it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void write(Context context, String name, byte[] data) throws IOException {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        }
    }
}
