/*
 * Shows the text from the intent's "msg" extra in its txtmsg view; Task opens it that way after a
 * failed load.
 */
package com.velvovia.store.activitis;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovia.store.R;

// shows why loading failed
public class EmpttyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain txtmsg, or the cast line below fails on a null view.
        setContentView(R.layout.activity_emptty);
        ((TextView) findViewById(R.id.txtmsg)).setText(getIntent().getStringExtra("msg"));
    }
}
