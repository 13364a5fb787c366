package com.quickblox.users.model;

/**
 * Stand-in for QuickBlox's user record (the video-call and sign-in service, not served here):
 * login, password, full name and the id that sign-up gives.
 */
public class QBUser {
    private Integer id;
    private final String login;
    private final String password;
    private String fullName;

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
