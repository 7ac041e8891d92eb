/*
 * Keeps process-wide state in static fields: user identity and token, channel and game ids, role
 * and VIP levels, feature switches, identity-check and guest flags, product keys, ad and push ids,
 * and a list of payment options. Each value is written through a static setter and read through a
 * static getter, so all callers share one copy and the last write wins. Only the payment list is
 * initialised, so int fields read 0, isH5Game reads false and string fields read null until set.
 * Two fields are public and can be changed without their setters.
 */
package com.pridanix.bean;

import java.util.ArrayList;

public class SdkState {

    /**
     * Public, so code can assign it directly as well as through setAgreement; both paths change
     * the same value.
     */
    public static int agreement;

    public static int enableCustom;
    private static String userName, token, uid, channel, game, id, openid;
    private static boolean isH5Game;
    /**
     * serverId here is an int, while GameRoleInfo keeps serverId as a String, so values copied
     * between them need a conversion.
     */
    private static int vipLevel, roleLevel, serverId;
    private static String roleName;
    private static int enableRegist;
    private static int enableCharge;
    //实名认证状态
    private static int needIdentify;
    //推送pushId
    private static String pushId;
    //用户实名认证id
    private static String identity;
    //用户是否游客
    private static int isGuest;
    private static String productCode, productKey;
    private static String source;
    private static String ttAppname;
    private static int ttAppid;
    private static int toutiao;//是否激活今日头条
    private static String reffer;//广告来源
    private static String lan;
    private static String googleAdId;

    /**
     * The one field with an initial value; no setter exists, so the list is filled or cleared
     * through the reference getPayWays returns.
     */
    private static ArrayList<PayWayInfo> payWays = new ArrayList<>();


    public static int getAgreement() {
        return agreement;
    }

    public static String getChannel() {
        return channel;
    }

    public static int getEnableCharge() {
        return enableCharge;
    }

    public static int getEnableCustom() {
        return enableCustom;
    }

    public static int getEnableRegist() {
        return enableRegist;
    }

    public static String getGame() {
        return game;
    }

    public static String getGoogleAdId() {
        return googleAdId;
    }

    public static String getId() {
        return id;
    }

    public static String getIdentity() {
        return identity;
    }

    public static int getIsGuest() {
        return isGuest;
    }

    public static String getLan() {
        return lan;
    }

    public static int getNeedIdentify() {
        return needIdentify;
    }

    public static String getOpenid() {
        return openid;
    }

    /**
     * Returns the shared list itself, not a copy, so any change a caller makes is seen by every
     * other caller.
     */
    public static ArrayList<PayWayInfo> getPayWays() {
        return payWays;
    }

    public static String getProductCode() {
        return productCode;
    }

    public static String getProductKey() {
        return productKey;
    }

    public static String getPushId() {
        return pushId;
    }

    public static String getReffer() {
        return reffer;
    }

    public static int getRoleLevel() {
        return roleLevel;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static int getServerId() {
        return serverId;
    }

    public static String getSource() {
        return source;
    }

    public static String getToken() {
        return token;
    }

    public static int getToutiao() {
        return toutiao;
    }

    public static int getTtAppid() {
        return ttAppid;
    }

    public static String getTtAppname() {
        return ttAppname;
    }

    public static String getUid() {
        return uid;
    }

    public static String getUserName() {
        return userName;
    }

    public static int getVipLevel() {
        return vipLevel;
    }

    /**
     * The getter name keeps the field name's Is prefix, giving isIsH5Game.
     */
    public static boolean isIsH5Game() {
        return isH5Game;
    }

    /**
     * Setters store the argument as given with no range or null check, so any int, including a
     * negative one, is kept.
     */
    public static void setAgreement(int agreement) {
        SdkState.agreement = agreement;
    }

    public static void setChannel(String channel) {
        SdkState.channel = channel;
    }

    public static void setEnableCharge(int enableCharge) {
        SdkState.enableCharge = enableCharge;
    }

    public static void setEnableCustom(int enableCustom) {
        SdkState.enableCustom = enableCustom;
    }

    public static void setEnableRegist(int enableRegist) {
        SdkState.enableRegist = enableRegist;
    }

    public static void setGame(String game) {
        SdkState.game = game;
    }

    public static void setGoogleAdId(String googleAdId) {
        SdkState.googleAdId = googleAdId;
    }

    public static void setId(String id) {
        SdkState.id = id;
    }

    public static void setIdentity(String identity) {
        SdkState.identity = identity;
    }

    public static void setIsGuest(int isGuest) {
        SdkState.isGuest = isGuest;
    }

    public static void setIsH5Game(boolean isH5Game) {
        SdkState.isH5Game = isH5Game;
    }

    public static void setLan(String lan) {
        SdkState.lan = lan;
    }

    /**
     * Stores the identity-check status as an int; no code in this class gives particular values a
     * meaning.
     */
    public static void setNeedIdentify(int needIdentify) {
        SdkState.needIdentify = needIdentify;
    }

    public static void setOpenid(String openid) {
        SdkState.openid = openid;
    }


    public static void setProductCode(String productCode) {
        SdkState.productCode = productCode;
    }

    public static void setProductKey(String productKey) {
        SdkState.productKey = productKey;
    }

    public static void setPushId(String pushId) {
        SdkState.pushId = pushId;
    }

    public static void setReffer(String reffer) {
        SdkState.reffer = reffer;
    }

    public static void setRoleLevel(int roleLevel) {
        SdkState.roleLevel = roleLevel;
    }

    public static void setRoleName(String roleName) {
        SdkState.roleName = roleName;
    }

    public static void setServerId(int serverId) {
        SdkState.serverId = serverId;
    }

    public static void setSource(String source) {
        SdkState.source = source;
    }

    /**
     * Replaces the shared token for every later getToken call; UserSession keeps its own separate
     * uid, userName and token per instance.
     */
    public static void setToken(String token) {
        SdkState.token = token;
    }

    public static void setToutiao(int toutiao) {
        SdkState.toutiao = toutiao;
    }

    public static void setTtAppid(int ttAppid) {
        SdkState.ttAppid = ttAppid;
    }

    public static void setTtAppname(String ttAppname) {
        SdkState.ttAppname = ttAppname;
    }

    /**
     * Changes only this static uid; GameRoleInfo.uid and UserSession.uid are separate fields and
     * are not updated here.
     */
    public static void setUid(String uid) {
        SdkState.uid = uid;
    }

    public static void setUserName(String userName) {
        SdkState.userName = userName;
    }

    public static void setVipLevel(int vipLevel) {
        SdkState.vipLevel = vipLevel;
    }
}
