package com.velvovia.store.apps;

import java.net.NetworkInterface;

public class Utils {

    // the Wi-Fi MAC address, or Android's 02:00:00:00:00:00 where none can be read
    public static String getPhoneMac() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            byte[] mac = wifi == null ? null : wifi.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder address = new StringBuilder();
                for (byte b : mac)
                    address.append(String.format(":%02X", b));
                return address.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    // a version name's digits as a number that keeps the order of parts below 1000; 0 without digits
    public static double getVersion(String name) {
        double version = 0;
        String[] parts = name == null ? new String[0] : name.replaceAll("[^\\d.]", "").split("\\.");
        for (int i = 0; i < parts.length; i++)
            version += Double.parseDouble("0" + parts[i]) / Math.pow(1000, i);
        return version;
    }
}
