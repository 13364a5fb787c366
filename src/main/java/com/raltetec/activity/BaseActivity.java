package com.raltetec.activity;

import android.app.Activity;

import com.raltetec.util.Constant;

public class BaseActivity extends Activity {

    /**
     * Stores the status of a session update's reply.
     */
    public void updateStatus(String response, int requestNumber) {
        Constant.setStatus(this, response);
    }
}
