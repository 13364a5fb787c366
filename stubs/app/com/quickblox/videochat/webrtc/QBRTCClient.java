package com.quickblox.videochat.webrtc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for QuickBlox's call client (the video-call service and its renderer, not served
 * here): makes sessions and keeps the latest one, so that a run can see which call was started.
 */
public class QBRTCClient {
    private static QBRTCClient instance;
    private QBRTCSession session;

    public static synchronized QBRTCClient getInstance(Context context) {
        if (instance == null)
            instance = new QBRTCClient();
        return instance;
    }

    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        session = new QBRTCSession(opponents, type);
        return session;
    }

    public QBRTCSession getSession() {
        return session;
    }
}
