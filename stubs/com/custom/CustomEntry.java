/*
 * Stand-in for the customer-service desk (a service, not rebuilt): each request to open its FAQ or
 * its contact page is kept here, with the user and role fields, where a test or a run can read it.
 */
package com.custom;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomEntry {
    public static final List<Map<String, Object>> REQUESTS = new CopyOnWriteArrayList<>();
    private static CustomEntry instance;
    public boolean initialized;

    public static synchronized CustomEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new CustomEntry();
        }
        return instance;
    }

    public void init(boolean enable) {
        initialized = enable;
    }

    public void goToFAQ(Activity activity, String uid, String account, String roleName, String game, int serverId, int vipLevel, int roleLevel, String type, String extra) {
        keep("faq", uid, account, roleName, game, serverId, vipLevel, roleLevel);
    }

    public void goToCustom(Activity activity, String uid, String account, String roleName, String game, int serverId, int vipLevel, int roleLevel, String extra) {
        keep("custom", uid, account, roleName, game, serverId, vipLevel, roleLevel);
    }

    private void keep(String page, String uid, String account, String roleName, String game, int serverId, int vipLevel, int roleLevel) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("page", page);
        request.put("uid", uid);
        request.put("account", account);
        request.put("rolename", roleName);
        request.put("game", game);
        request.put("serverid", serverId);
        request.put("viplevel", vipLevel);
        request.put("rolelevel", roleLevel);
        REQUESTS.add(request);
    }
}
