/*
 * Runs a GET on the first URL off the main thread and reads the whole body as UTF-8. Back on the
 * main thread it dismisses the optional progress dialog. It then hands the body and the caller's
 * request code to the listener.
 */
package com.velvovia.store.asyncs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

// an HTTP GET; hands the body, or null when the request fails, to the listener with its code
public class GetAsyncTask extends AsyncTask<String, Void, String> {

    public interface OnGetResultsListener {
        void onGetResultsData(String dataResult, int code);
    }

    /**
     * This is not sent anywhere; it comes back unchanged with the result, so one listener can tell
     * requests apart.
     */
    private final int code;
    private final ProgressDialog progressDialog;
    private OnGetResultsListener listener;

    public GetAsyncTask(Context context, int code, ProgressDialog progressDialog) {
        this.code = code;
        this.progressDialog = progressDialog;
    }

    public void setOnGetResultsListener(OnGetResultsListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Status 400 and above reads the error stream, so a 404 body such as "error" still
            // arrives as a string, not null.
            InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            Scanner body = new Scanner(input, "UTF-8").useDelimiter("\\A");
            // The \A delimiter makes the whole stream a single token; an empty body has no token
            // and gives "".
            String result = body.hasNext() ? body.next() : "";
            connection.disconnect();
            return result;
        } catch (Exception e) {
            // Any failure, such as a refused connection or a malformed URL, gives null instead of
            // a body.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // If no listener was set, the result is dropped.
        if (listener != null)
            listener.onGetResultsData(result, code);
    }
}
