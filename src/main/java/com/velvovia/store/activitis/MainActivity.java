/*
 * Builds one text row per app in the static apps list and shows the rows in a ListView using the
 * platform's one-line item layout.
 */
package com.velvovia.store.activitis;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovia.store.R;
import com.velvovia.store.models.MoviModel;

import java.util.ArrayList;
import java.util.List;

// the store's apps, a row each with its name, version and state
public class MainActivity extends AppCompatActivity {

    /**
     * Must hold a list before onCreate runs, because the loop reads it directly.
     */
    public static List<MoviModel> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<String> rows = new ArrayList<>();
        for (MoviModel app : apps) {
            // The update flag is checked first, so an app that is both installed and updatable
            // shows "update available".
            String state = app.isUpdate() ? "update available" : app.isInstalled() ? "installed" : "not installed";
            rows.add(app.getName() + " " + app.getVersion() + " " + state);
        }
        ListView list = findViewById(R.id.apps);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
