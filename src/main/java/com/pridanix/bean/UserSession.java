/*
 * Holds one user's uid, name and token as instance fields, each null until its setter runs; unlike
 * SdkState, separate instances keep separate values.
 */
package com.pridanix.bean;

public class UserSession {

    private String uid;
    private String userName;
    private String token;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
