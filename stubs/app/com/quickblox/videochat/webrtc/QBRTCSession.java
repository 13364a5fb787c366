package com.quickblox.videochat.webrtc;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for a QuickBlox call session (the video-call service, not served here): holds the
 * opponents, the call type and, once started, the caller's user info. No media is sent.
 */
public class QBRTCSession {
    public final List<Integer> opponents;
    public final QBRTCTypes.QBConferenceType conferenceType;
    public Map<String, String> userInfo;

    QBRTCSession(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this.opponents = opponents;
        this.conferenceType = conferenceType;
    }

    public void startCall(Map<String, String> userInfo) {
        this.userInfo = userInfo;
    }
}
