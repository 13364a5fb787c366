/*
 * Shows the opponents screen by adding an OpponentsFragment to fragment_container. The call starts
 * in addConversationFragmentStartCall, which makes a QuickBlox session with the chosen opponent
 * ids and conference type. It starts that session with the user info and then posts status 2 to
 * sessionupdate.php for the saved user.
 */
package com.raltetec.activity;

import android.os.Bundle;

import com.amy.appsguruluckyvideocall.R;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.raltetec.fragments.OpponentsFragment;
import com.raltetec.util.Constant;
import com.raltetec.util.WebAPIHelperPost;

import java.util.List;
import java.util.Map;

/**
 * Holds the OpponentsFragment and starts the call that it asks for.
 */
public class VideoCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        // On recreation the fragment manager restores the fragment that was already added, so
        // adding only when the bundle is null keeps a single copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new OpponentsFragment()).commit();
    }

    /**
     * Starts the call, then tells the server that this user is busy (status 2).
     */
    public void addConversationFragmentStartCall(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType, Map<String, String> userInfo) {
        // The session is made and started before the server is told, so the busy status follows a
        // started call.
        QBRTCClient.getInstance(this).createNewSessionWithOpponents(opponents, conferenceType).startCall(userInfo);
        new WebAPIHelperPost(Constant.updateSession, this, false)
                .callRequest("sessionupdate.php?user_id=" + MyApplication.securepref.getString(Constant.userid, "") + "&status=2");
    }
}
