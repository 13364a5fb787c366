package com.quickblox.users;

import com.quickblox.users.model.QBUser;

/**
 * Stand-in for QuickBlox's sign-up (the video-call and sign-in service, not served here): gives
 * each user signed up in this process the next id.
 */
public class QBUsers {
    private static int lastId;

    public static synchronized QBUser signUp(QBUser user) {
        user.setId(++lastId);
        return user;
    }
}
