/*
 * Holds eight event-name strings in static fields shared by the whole process, each read and
 * written through its own static getter and setter pair. No field has an initial value, so every
 * getter returns null until the matching setter has run, and a later set replaces the earlier
 * value for all readers.
 */
package com.pridanix.bean;

public class EventNames {
    private static String customEvent;

    private static String activationEvent;

    private static String loginEvent;

    private static String userappclickEvent;

    private static String heartbeatEvent;

    private static String rechargeEvent;

    private static String registerEvent;

    private static String forgroundEvent;

    /**
     * Returns whatever was last passed to setActivationEvent, or null if it was never called; the
     * other getters below follow the same rule.
     */
    public static String getActivationEvent() {
        return activationEvent;
    }

    public static String getCustomEvent() {
        return customEvent;
    }

    public static String getForgroundEvent() {
        return forgroundEvent;
    }

    public static String getHeartbeatEvent() {
        return heartbeatEvent;
    }

    public static String getLoginEvent() {
        return loginEvent;
    }

    public static String getRechargeEvent() {
        return rechargeEvent;
    }

    public static String getRegisterEvent() {
        return registerEvent;
    }

    public static String getUserappclickEvent() {
        return userappclickEvent;
    }

    /**
     * The setters do no checks, so null or an empty string is stored exactly as given.
     */
    public static void setActivationEvent(String activationEvent) {
        EventNames.activationEvent = activationEvent;
    }

    public static void setCustomEvent(String customEvent) {
        EventNames.customEvent = customEvent;
    }

    public static void setForgroundEvent(String forgroundEvent) {
        EventNames.forgroundEvent = forgroundEvent;
    }

    public static void setHeartbeatEvent(String heartbeatEvent) {
        EventNames.heartbeatEvent = heartbeatEvent;
    }

    public static void setLoginEvent(String loginEvent) {
        EventNames.loginEvent = loginEvent;
    }

    public static void setRechargeEvent(String rechargeEvent) {
        EventNames.rechargeEvent = rechargeEvent;
    }

    public static void setRegisterEvent(String registerEvent) {
        EventNames.registerEvent = registerEvent;
    }

    public static void setUserappclickEvent(String userappclickEvent) {
        EventNames.userappclickEvent = userappclickEvent;
    }
}
