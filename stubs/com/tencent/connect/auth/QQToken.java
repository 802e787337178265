// Stand-in for the QQ SDK (com.tencent.connect), which no registry serves: the app id and the
// signed-in QQ user's token. No QQ sign-in ever succeeds here, so it never holds a token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
