/*
 * Holds process-wide state that the activities reach through static fields: the application
 * instance and the SecurePreference made in onCreate. It also owns one Volley request queue, which
 * is created on first use.
 */
package com.raltetec.activity;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.raltetec.util.SecurePreference;

public class MyApplication extends Application {
    private static MyApplication instance;
    public static SecurePreference securepref;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // securepref stays null until onCreate runs, so any static read before then sees null.
        securepref = new SecurePreference(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Tags the request and adds it to the one queue of the app, made on first use.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setTag(tag);
        requestQueue.add(request);
    }
}
