package com.quickblox.videochat.webrtc;

/**
 * Stand-in for QuickBlox's call settings (the video-call service, not served here).
 */
public class QBRTCConfig {
    public static int getMaxOpponentsCount() {
        return 6;
    }
}
