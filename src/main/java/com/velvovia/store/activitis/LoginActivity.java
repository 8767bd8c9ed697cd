/*
 * Runs the app's start-up flow: once storage permissions are granted, it reads a stored host
 * configuration, asks that host for the app catalogue, and either offers a self-update or passes
 * the catalogue to MainActivity. Network replies from GetAsyncTask come back through
 * onGetResultsData and are routed by request code to a parser. Parse or network failures go
 * through onError to requestHost, which walks Constants.UpdateHost one entry per failure and shows
 * EmpttyActivity when the list runs out. An accepted update is downloaded by DownloadUpdate into
 * the cache directory and handed to the system installer.
 */
package com.velvovia.store.activitis;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.karan.churi.PermissionManager.PermissionManager;
import com.velvovia.store.R;
import com.velvovia.store.apps.Constants;
import com.velvovia.store.apps.MCrypt;
import com.velvovia.store.apps.Utils;
import com.velvovia.store.asyncs.GetAsyncTask;
import com.velvovia.store.asyncs.Task;
import com.velvovia.store.models.Appversion;
import com.velvovia.store.models.MoviModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each path out of this screen ends in finish(), so it is not kept on the back stack once
 * MainActivity, EmpttyActivity or the installer opens, or the update is declined.
 */
public class LoginActivity extends AppCompatActivity implements GetAsyncTask.OnGetResultsListener{

    String forceUpdate = null;
    PermissionManager permissionManager;
    TextView txtdata = null;
    public static boolean isLogin = true;
    ProgressDialog progressDialog = null;

    Context context ;
    static Appversion appversion = new Appversion();
    static boolean loadDataJson = false;

    public static List<MoviModel> apps;
    public static JSONObject finalJsonData;
    static boolean isLoadData =true;
    /**
     * Counts fallback-host attempts across all failures. Its value minus one is the index into
     * Constants.UpdateHost, so it must only grow through requestHost.
     */
    int errorHost = 0;
    /**
     * Full catalogue URL built by getHost. It starts empty, and getHost only requests data once
     * this is longer than five characters.
     */
    String hostUpdate ="";
    String updateUrl ="";

    public static boolean isExitApp = false;

    /**
     * Set only when the first catalogue entry reports versionStatus false with a url. After that,
     * getDataApps offers the update instead of building the app list.
     */
    boolean isUpdate = false;

    /**
     * Permission results arrive here when the request from onCreate was not already satisfied. The
     * flow continues only if the first status entry lists no denied permissions; otherwise the
     * screen stays idle.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionManager.checkResult(requestCode, permissions, grantResults);


        if (permissionManager.getStatus().get(0).denied.size() == 0) {
            getDataAfterPermission();
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Kept for getAppVersions and the install-failure toast, which use it rather than this.
        context = LoginActivity.this;

        //get all permission
        permissionManager = new PermissionManager() {
            @Override
            public List<String> setPermission() {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                return permissions;
            }
        };
        //initialize Permission manager
        permissionManager.checkAndRequestPermissions(this);

        // Any exception from reading the permission status is swallowed here, leaving
        // onRequestPermissionsResult as the only way forward.
        try {

            if (permissionManager.getStatus().get(0).denied.size() == 0) {

                getDataAfterPermission();

            }
        }catch (Exception e){

        }

    }

    /**
     * Entry point of the data flow from both permission paths. It resets per-run state before
     * getHost reads the stored configuration.
     */
    public void getDataAfterPermission(){

        forceUpdate = "0";
        txtdata = findViewById(R.id.txtdata);
        appversion = new Appversion();
        getHost();
    }

    /**
     * Each call advances to the next fallback host. For example, with two entries in
     * Constants.UpdateHost, the first failure requests entry 0, the second entry 1, and the third
     * opens EmpttyActivity with code 3. The argument does not change which host is chosen.
     */
    public void requestHost(int x) {
        errorHost++;

        Log.e("error_count",""+errorHost);
        if (errorHost <= Constants.UpdateHost.length) {

            // The stored data is cleared before the request. Its reply comes back with code 100,
            // which getDataHost handles.
            Constants.deleteString(LoginActivity.this);
            GetAsyncTask getAsyncTask = new GetAsyncTask(LoginActivity.this, 100, null);

            // The device MAC from Utils.getPhoneMac is appended directly to the host string.
            getAsyncTask.execute(Constants.UpdateHost[errorHost - 1] +Utils.getPhoneMac());
            getAsyncTask.setOnGetResultsListener(LoginActivity.this);

        } else {
            gotoEmpty("Canot Load Any Data  ", 3);
        }
    }

    /**
     * Opens the error screen with the message and code joined by a space, then closes this
     * activity so the user cannot return to a half-loaded state.
     */
    private void gotoEmpty(String msg, int code) {
        Log.e("gotoEmpty:", "" + code);
        Intent emptyActivity = new Intent(LoginActivity.this, EmpttyActivity.class);
        emptyActivity.putExtra("msg", msg+ " " + code);
        startActivity(emptyActivity);
        finish();
    }




    /**
     * Matches every installed package against the catalogue. For each installed package, only the
     * first catalogue entry whose non-empty package name appears inside the installed name is
     * used, because of the break. Matching is by substring, so an entry for "com.a" also matches
     * an installed "com.ab".
     */
    public void getAppVersions(){

        PackageManager manager = context .getPackageManager();
        List<PackageInfo> list = manager.getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {

            PackageInfo packageInfo = list.get(i);
            String packageName = packageInfo.packageName;

            for (int j = 0; j < apps.size(); j++) {

                // Entries with an empty package name are skipped so that contains("") does not
                // match every installed package.
                if (!apps.get(j).getPackageName().isEmpty() && packageName.contains(apps.get(j).getPackageName())) {
                    double installedVersion = Utils.getVersion(packageInfo.versionName);


                    double serverVersion = apps.get(j).getVersionNumber();
                    apps.get(j).setInstalled(true);
                    // A strictly greater server version flags the entry. For example, server 2.0
                    // against installed 1.5 sets update, while equal versions leave it false.
                    if (serverVersion > installedVersion)
                        apps.get(j).setUpdate(true);
                    Log.e("getAppVersions:", "" +apps.get(j).getPackageName()+" "
                                    + apps.get(j).getName()+" "
                                    + apps.get(j).isInstalled()+" "
                                    + apps.get(j).isUpdate()+" "
                                    +installedVersion+" "+serverVersion

                    );

                    break;
                }
            }


        }

        // The list is shared with MainActivity through its static field rather than through the
        // intent.
        MainActivity.apps = apps;
        Intent gotomain = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(gotomain);
        finish();
    }


    /**
     * Replies are routed by the code given when each GetAsyncTask was built: requestHost uses 100
     * and getData uses 300. A null body or any body containing "error" anywhere counts as a
     * failure and moves on to the next fallback host.
     */
    @Override
    public void onGetResultsData(String dataResult, int code) {
        if (dataResult == null) {
            // The stored host_validate value is overwritten with null before the retry.
            Constants.writeString(LoginActivity.this,"host_validate",null);
            onError(1);
            return;
        }

        if (dataResult.contains("error")) {
            onError(2);
            return;
        }


        if (code == 100) {
            getDataHost(dataResult);
        } else if (code == 200)  {
            getDataVersion(dataResult);
        }else if (code == 300)  {
            getDataApps(dataResult);
        }



    }

    /**
     * Expects a JSON array of app entries. The first element may also carry versionStatus and url,
     * which decide whether an update is offered first.
     */
    private void getDataApps(String response) {
        if (progressDialog != null) {
            progressDialog.setMessage("Loading data host ...");

        }
        try {
            Log.e("dataHost", "" + response);
            JSONArray arr = new JSONArray(response);
            // Only element 0 is checked for the update flag. An empty array skips this check and
            // produces an empty app list.
            if (arr.length()>0){
                JSONObject obj = arr.getJSONObject(0);
                if (obj.has("versionStatus") ){
                    if (!obj.getBoolean("versionStatus")){
                        if (obj.has("url")){
                            updateUrl = obj.getString("url");
                            isUpdate = true;
                        }
                    }
                }
            }
            if (isUpdate){
                appUpdate(updateUrl);
                return;
            }
            // Missing keys default to empty strings, so partial entries still become MoviModel
            // objects. An empty package_name is later ignored by getAppVersions.
            apps = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject  en = arr.getJSONObject(i);
                String appName= "";
                String version  = "";
                String url  = "";
                String icone  = "";
                String packageName  = "";
                String type  = "";

                if (en.has("app_name"))
                    appName = en.getString("app_name");
                if (en.has("version"))
                    version = en.getString("version");
                if (en.has("url"))
                    url = en.getString("url");
                if (en.has("icone"))
                    icone = en.getString("icone");
                if (en.has("package_name"))
                    packageName = en.getString("package_name");
                if (en.has("type"))
                    type = en.getString("type");


                // The parsed double is what getAppVersions compares against the installed version.
                // The original string is kept alongside it for display.
                double serverVersion = Utils.getVersion(version);
                MoviModel moviModel = new MoviModel("", type, "",   appName, version,
                        serverVersion,  url, icone,
                        packageName,  "",  "",false,false );

                apps.add(moviModel);


            }


            loadDataJson = true;
            isLoadData =false;
            getAppVersions();



        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog.setMessage("Filed the Json Data ");

            }
            // A malformed catalogue falls back to Task rather than to onError, so the host counter
            // is not advanced here.
            new Task(this).execute("","0");
        }

    }

    /**
     * Used for code 200 replies. A url key triggers the update dialog, while a valid object
     * without url does nothing further.
     */
    private void getDataVersion(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("url")){
                appUpdate(object.getString("url"));
            }



        } catch (JSONException e) {

            e.printStackTrace();
            onError(5);
        }

    }



   /**
    * Handles code 100 replies from a fallback host. The raw body is written by
    * Constants.writeToSDFile before decryption is attempted.
    */
   public void getDataHost(String data) {

        try {

            if (data == null) {
                onError(4);
                return;
            }

            Constants.writeToSDFile(LoginActivity.this, data);
            String decrypted = null;

                try {
                    // The decrypted text is only logged. On success, getHost runs again and parses
                    // what Constants.readFileAsString returns; on failure, onError moves to the
                    // next host.
                    MCrypt mCrypt = new MCrypt(true,true);
                    decrypted = new String(mCrypt.decrypt(data));
                    getHost();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(4);
                    Log.e("decrypted:", "" + e);
                }

                Log.e("getDataHost:", "" + decrypted);

        } catch (Exception e) {
            e.printStackTrace();
            onError(4);
        }

    }

    /**
     * Every error code funnels into requestHost, so each failure consumes one fallback host,
     * whatever its cause.
     */
    private void onError(int x) {
        Log.e("onError", " x:" + x + " " + errorHost);

        requestHost(x);
    }


    /**
     * Reads the stored configuration and needs store.host inside it. A missing file requests host
     * 4, a missing host key 1, a missing store object 2, and invalid JSON 3.
     */
    public void getHost() {
        String jsonString = Constants.readFileAsString(LoginActivity.this);


        if (jsonString == null) {
            requestHost(4);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("store")){

                    if (jsonObject.getJSONObject("store").has("host")){
                        // Appends fixed query parameters, the device MAC and the Android release
                        // to the stored host URL.
                        hostUpdate = jsonObject.getJSONObject("store").getString("host") + "?app=voxa_v2&mac_address="+ Utils.getPhoneMac()+"&version=1.1&target_version="+ Build.VERSION.RELEASE;
                    }else{
                        requestHost(1);
                    }
                }else{
                    requestHost(2);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                requestHost(3);
            }

            // Runs after the try block, so it depends only on whether hostUpdate currently holds a
            // URL.
            if (hostUpdate!=null && hostUpdate.length()>5 )
                getData();

        }

    }


    /**
     * Starts the catalogue request. Its reply arrives in onGetResultsData with code 300.
     */
    public void getData(){
        if (hostUpdate.length()>0){
            GetAsyncTask getAsyncTask = new GetAsyncTask(LoginActivity.this, 300, null);
            getAsyncTask.execute(hostUpdate );
            getAsyncTask.setOnGetResultsListener(LoginActivity.this);
        }
    }


    /**
     * On Android N and later, a file URI cannot be passed to another app, so the APK is exposed
     * through this app's FileProvider with a temporary read grant. Older versions use the raw file
     * URI and make the file readable by all so the installer can open it from the cache directory.
     */
    private void startInstall(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Intent intentinstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                intentinstall.setData(apkUri);
                intentinstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentinstall);
            } else {
                file.setReadable(true, false);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Cannot Install Application", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the update APK off the main thread. doInBackground returns null on success and the
     * exception text on failure, and onPostExecute uses that to choose between installing and
     * showing the error screen.
     */
    class DownloadUpdate extends AsyncTask<String, Integer, String> {

        ProgressDialog mProgressDialog;
        File file;
        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(LoginActivity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.request_download));
            // Starts as an indeterminate spinner because the size is unknown until the connection
            // opens. Progress updates switch it to a 0–100 bar.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);

        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                // A fixed name in the cache directory is reused, so any earlier download is
                // deleted and overwritten.
                file = new File(getCacheDir(),"onlineTV.apk");
                if (file.exists()){
                    file.delete();
                }
                output = new FileOutputStream(file, false);


                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so
                    // the partial file is never installed.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    // Progress is published only when the server sends a content length. For
                    // example, 500000 of 2000000 bytes gives 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);

                }
            } catch (Exception e) {
                // Returning a non-null string is the failure signal, and the finally block still
                // closes the streams and connection.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            if (result != null) {
                Intent emptyActivity = new Intent(LoginActivity.this, EmpttyActivity.class);
                emptyActivity.putExtra("msg", "Update failed.");
                startActivity(emptyActivity);
                finish();
            } else {
                startInstall(file);
            }

        }
    }

    /**
     * The dialog cannot be dismissed without choosing. Yes starts the download, and Close ends
     * this activity without loading the catalogue.
     */
    public void appUpdate(final String apkUrl){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Voxa Store")
                .setMessage("Are you sure you want to update Voxa Store ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new DownloadUpdate().execute(apkUrl);
                    }
                })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour of their own.
     */
    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
