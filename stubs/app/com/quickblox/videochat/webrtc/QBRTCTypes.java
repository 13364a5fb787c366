package com.quickblox.videochat.webrtc;

/**
 * Stand-in for QuickBlox's call types (the video-call service, not served here).
 */
public class QBRTCTypes {
    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO
    }
}
