/*
 * Joins its first two values with a space off the main thread. It then opens EmpttyActivity with
 * that text as "msg" and finishes the given activity.
 */
package com.velvovia.store.asyncs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.velvovia.store.activitis.EmpttyActivity;

// ends a failed load: opens EmpttyActivity with the message made of its two values
public class Task extends AsyncTask<String, Void, String> {

    private final Activity activity;

    public Task(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... values) {
        // Needs at least two values; with fewer, the array index throws. A null value becomes the
        // text "null".
        return values[0] + " " + values[1];
    }

    @Override
    protected void onPostExecute(String msg) {
        Intent emptyActivity = new Intent(activity, EmpttyActivity.class);
        emptyActivity.putExtra("msg", msg);
        activity.startActivity(emptyActivity);
        // Finishing removes the calling screen, so the error screen replaces it.
        activity.finish();
    }
}
