// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the token of a Weibo
// sign-in (the access token and the user's uid).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token = "";
    private String uid = "";

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
