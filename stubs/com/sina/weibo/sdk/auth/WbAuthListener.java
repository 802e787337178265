// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the outcome of a
// Weibo sign-in.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
