package com.zaltatro.fanxing.core.modul.user.entity;

/**
 * The account a registration made, as the account service answers it (read with Gson):
 * {"userid":..,"token":..,"username":..,"nickname":..,"sex":..,"pic":..}.
 */
public class KugouUserInfo {
    private long userid;
    private String token;
    private String username;
    private String nickname;
    private int sex;
    private String pic;

    public long getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getPic() {
        return pic;
    }
}
