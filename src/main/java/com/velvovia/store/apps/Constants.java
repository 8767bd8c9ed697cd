package com.velvovia.store.apps;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

public class Constants {

    // the update hosts in the order tried; by default the stand-in store server here
    public static String[] UpdateHost = {System.getProperty("store.update_host", "http://127.0.0.1:8080/host?mac=")};

    public static void writeString(Context context, String key, String value) {
        context.getSharedPreferences("store", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void deleteString(Context context) {
        context.getSharedPreferences("store", Context.MODE_PRIVATE).edit().clear().apply();
    }

    // caches the host answer as the server sent it
    public static void writeToSDFile(Context context, String data) {
        try (FileOutputStream output = new FileOutputStream(hostFile(context))) {
            output.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("writeToSDFile", "" + e);
        }
    }

    // the cached host answer decrypted, or null when nothing usable is cached
    public static String readFileAsString(Context context) {
        try (Scanner input = new Scanner(hostFile(context), "UTF-8")) {
            return new String(new MCrypt(true, true).decrypt(input.useDelimiter("\\A").next()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static File hostFile(Context context) {
        return new File(context.getExternalFilesDir(null), "host.txt");
    }
}
