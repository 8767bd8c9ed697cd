// Stand-in for the PermissionManager library, which no reachable registry serves:
// asks an activity for the runtime permissions of setPermission() and reports which are granted.
package com.karan.churi.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PermissionManager {

    private static final int REQUEST_CODE = 1001;
    private final Map<String, Integer> answers = new HashMap<>();
    private Activity activity;

    public abstract List<String> setPermission();

    public void checkAndRequestPermissions(Activity activity) {
        this.activity = activity;
        ArrayList<String> denied = getStatus().get(0).denied;
        if (!denied.isEmpty()) {
            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void checkResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; requestCode == REQUEST_CODE && i < grantResults.length; i++)
            answers.put(permissions[i], grantResults[i]);
    }

    public ArrayList<StatusArray> getStatus() {
        StatusArray status = new StatusArray();
        for (String permission : setPermission()) {
            Integer answer = answers.get(permission);
            int result = answer != null ? answer : activity.checkSelfPermission(permission);
            (result == PackageManager.PERMISSION_GRANTED ? status.granted : status.denied).add(permission);
        }
        ArrayList<StatusArray> list = new ArrayList<>();
        list.add(status);
        return list;
    }

    public static class StatusArray {
        public ArrayList<String> granted = new ArrayList<>();
        public ArrayList<String> denied = new ArrayList<>();
    }
}
