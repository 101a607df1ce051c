package com.rentevel.crowdpark;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse server once, when the process starts.
 * The application id and the server address are the string resources parse_application_id and
 * parse_server_url.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so every Parse call finds the SDK set up.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
