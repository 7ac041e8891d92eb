/*
 * Carries one game role's details, such as server, name, level, VIP level, balance, guild and role
 * id, as strings set through plain setters, and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel writes eight strings in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The uid field lives only in the
 * object and is not written, so a copy rebuilt from a Parcel has uid null.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameRoleInfo implements Parcelable {

    /**************角色信息**************/
    //服务器序号
    String serverId;
    //服务器名称
    String serverName;
    //角色名称
    String gameRoleName;
    //游戏等级 string类型填写
    String gameUserLevel;
    //Vip等级
    String vipLevel;
    //游戏货币余额
    String gameBalance;
    //角色所属帮派名字
    String partyName;
    //游戏中的角色id
    String gameRoleId;
    //游戏账号的id，不写入Parcel
    String uid;

    public GameRoleInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, because Parcel values carry no names;
     * adding, dropping or reordering a field on one side alone shifts every later value into the
     * wrong field.
     */
    protected GameRoleInfo(Parcel in) {
        serverId = in.readString();
        serverName = in.readString();
        gameRoleName = in.readString();
        gameUserLevel = in.readString();
        vipLevel = in.readString();
        gameBalance = in.readString();
        partyName = in.readString();
        gameRoleId = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances; newArray only allocates a null-filled
     * array of the given size.
     */
    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel in) {
            return new GameRoleInfo(in);
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };

    public String getGameBalance() {
        return gameBalance;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public String getGameUserLevel() {
        return gameUserLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUid() {
        return uid;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(gameRoleName);
        dest.writeString(gameUserLevel);
        dest.writeString(vipLevel);
        dest.writeString(gameBalance);
        dest.writeString(partyName);
        dest.writeString(gameRoleId);
    }
}
