package com.raltetec.holder;

import com.quickblox.users.model.QBUser;

import java.util.List;

/**
 * Keeps the latest list of opponents.
 */
public class DataHolder {
    private static List<QBUser> usersList;

    public static void createUsersList(List<QBUser> users) {
        usersList = users;
    }
}
