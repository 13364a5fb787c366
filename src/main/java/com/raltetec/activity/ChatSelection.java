/*
 * Lets the user choose between a one-to-one and a group call. A click records the mode in
 * Constant.chatMode and asks sessionstart.php to start a session for the saved user id. viewData
 * takes a reply, stores its status and opens VideoCallActivity.
 */
package com.raltetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amy.appsguruluckyvideocall.R;
import com.raltetec.util.Constant;
import com.raltetec.util.WebAPIHelperPost;

/**
 * Picks a random one-to-one call (Constant.chatMode 1) or a group call (2).
 */
public class ChatSelection extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_selection);
        findViewById(R.id.btnSingle).setOnClickListener(this);
        findViewById(R.id.btnGroup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons get this listener, so any id other than btnSingle means btnGroup
        // and gives mode 2.
        Constant.chatMode = v.getId() == R.id.btnSingle ? 1 : 2;
        // The saved user id falls back to an empty string, so with no saved user the query ends in
        // "user_id=".
        new WebAPIHelperPost(Constant.sessionstart, this, true)
                .callRequest("sessionstart.php?user_id=" + MyApplication.securepref.getString(Constant.userid, ""));
    }

    public void viewData(String response, int requestNumber) {
        Constant.setStatus(this, response);
        startActivity(new Intent(this, VideoCallActivity.class));
    }
}
