package com.raltetec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.amy.appsguruluckyvideocall.R;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.raltetec.util.Constant;
import com.raltetec.util.DialogUtil;
import com.raltetec.util.WebAPIHelperPost;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Launcher. A new install gets an account from the server and signs it up for calls; a saved
 * user goes straight to the chat choice.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!MyApplication.securepref.getString(Constant.userid, "").isEmpty())
            openChatSelection();
        else if (Constant.isNetworkConnected(this))
            new WebAPIHelperPost(Constant.newuser, this, true).callRequest("newuser.php");
        else
            FailedToCreate();
    }

    /**
     * newuser replies {"id":"..","username":".."}: login is "LockyChat" plus id, and the password is
     * random, kept only on this device.
     */
    public void viewData(String response, int requestNumber) throws JSONException {
        if (requestNumber == Constant.newuser) {
            JSONObject object = new JSONObject(response);
            String id = object.getString("id");
            String username = object.getString("username");
            String login = "LockyChat" + id;
            String password = UUID.randomUUID().toString();
            QBUser user = new QBUser(login, password);
            user.setFullName(username);
            String quickbloxId = String.valueOf(QBUsers.signUp(user).getId());
            MyApplication.securepref.setPrefData(id, username, password, quickbloxId);
            new WebAPIHelperPost(Constant.quickupdate, this, true)
                    .callRequest("quickupdate.php?user_id=" + id + "&quickblox_id=" + quickbloxId);
        } else {
            openChatSelection();
        }
    }

    public void FailedToCreate() {
        DialogUtil.showToast(this, R.string.failed_to_create);
    }

    private void openChatSelection() {
        startActivity(new Intent(this, ChatSelection.class));
        finish();
    }
}
