/*
 * Requests an upload authorization for a storage bucket over HTTP and reports the outcome through
 * AuthorizerCallback. requestAuthorization builds the query fields: file name, bucket, user id,
 * token and app id. sendRequest checks connectivity, URL-encodes each field and runs the GET on
 * sCacheExecutor, with an explicit Host header taken from the endpoint that fileType picks.
 * AuthResponseHandler turns the HTTP result into onData, onError or onParseError. The constructor,
 * the network check and the handler all read the asyncResponse flag. It decides whether a callback
 * runs on the thread that reached it or is posted to the UI handler.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketAuthorizer extends HttpProtocol {

    /**
     * Picks the endpoint: 2 selects the large-upload host, and 1 or any other value selects the
     * regular one.
     */
    private int fileType = 0;//1-图片 2-音频

    /**
     * Host name parsed once from the chosen endpoint and sent as the Host header of every request.
     */
    private String host;

    /**
     * When true, callbacks run directly on the thread that reached them; when false they are
     * posted to the UI handler.
     */
    private boolean asyncResponse = false;

    /**
     * Defaults to posting callbacks on the UI handler.
     */
    public BucketAuthorizer(Context context, int fileType) {
        this(context, false, fileType);
    }

    /**
     * asyncResponse goes to the base class and is also kept in the local field, because
     * checkNetwork2 and AuthResponseHandler read that field.
     */
    public BucketAuthorizer(Context context, boolean asyncResponse, int fileType) {
        super(context, false, asyncResponse);
        this.fileType = fileType;
        this.asyncResponse = asyncResponse;
        String url;
        // This makes the same three-way choice as sendRequest, and the two must agree so that the
        // Host header matches the request URL. For example, fileType 2 gives the large-upload host
        // in both places.
        if (this.fileType == 1) {
            url = "https://auth-upload.example/v2/authorization";
        } else if (this.fileType == 2) {
            url = "https://auth-upload-large.example/v2/authorization";
        } else {
            url = "https://auth-upload.example/v2/authorization";
        }
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null filename is left out of the request. Bucket, method "POST", user id, token
     * and app id 2899 are always added. A JSONException is only printed, and then no request is
     * made and no callback fires.
     */
    public void requestAuthorization(String filename, final String bucket, final AuthorizerCallback callback) {
        try {
            JSONObject jObj = new JSONObject();
            if (!TextUtils.isEmpty(filename)) {
                jObj.put("filename", filename);
            }
            jObj.put("bucket", bucket);
            jObj.put("method", "POST");
            jObj.put("userid", UserSession.getUserId());
            jObj.put("token", UserSession.getToken());
            jObj.put("appid", 2899);

            sendRequest(jObj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The network check runs first so that an offline device gets onNoNetwork and no request is
     * sent. A null args returns silently with no callback.
     */
    private void sendRequest(final JSONObject args, final AuthorizerCallback callback) {
        if (!checkNetwork2(callback, asyncResponse)) {
            return;
        }
        if (args != null) {
            final AuthResponseHandler responseHandler = new AuthResponseHandler(callback, asyncResponse);
            final RequestParams params = new RequestParams();
            Iterator<String> iterator = args.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                // optString turns each value into a string, so the int 2899 becomes "2899", and
                // the result is URL-encoded before it goes into the parameters.
                params.put(name, URLEncoder.encode(args.optString(name)));
            }

            String url;
            if (fileType == 1) {
                url = "https://auth-upload.example/v2/authorization";
            } else if (fileType == 2) {
                url = "https://auth-upload-large.example/v2/authorization";
            } else {
                url = "https://auth-upload.example/v2/authorization";
            }

            final String realUrl = url;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The header is built inside the runnable, on the executor thread, from the
                    // host parsed in the constructor.
                    Header[] headers = {new BasicHeader("Host", host)};
                    HttpHelper.getWithHeaders(null, realUrl, headers, params, responseHandler);
                }
            };

            sCacheExecutor.execute(runnable);
        }
    }

    /**
     * Returns true when the network is available. Otherwise, if a callback is given, it reports
     * onNoNetwork directly or through the UI handler as asyncResponse says, and returns false.
     */
    private boolean checkNetwork2(final AuthorizerCallback callback, boolean asyncResponse) {
        if (!SdkFacade.isNetworkAvailable()) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onNoNetwork();
                    }
                };
                if (asyncResponse) {
                    runnable.run();
                } else {
                    sUiHandler.post(runnable);
                }
            }
            return false;
        }
        return true;
    }


    /**
     * At most one of these methods is called for each request.
     */
    public interface AuthorizerCallback {
        void onNoNetwork();

        void onError(final int statusCode, String message);

        void onData(final JSONObject data);

        void onParseError();
    }

    /**
     * Static nested class, so it holds no reference to the outer authorizer; it carries its own
     * copies of the callback and the dispatch flag.
     */
    private static class AuthResponseHandler extends TextHttpResponseHandler {
        private AuthorizerCallback callback;
        private boolean asyncResponse = false;

        public AuthResponseHandler(AuthorizerCallback callback, boolean asyncResponse) {
            this.callback = callback;
            this.asyncResponse = asyncResponse;
        }

        @Override
        public void onFailure(final int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(statusCode, "");
                    }
                };
                if (asyncResponse) {
                    runnable.run();
                } else {
                    AppHandlers.sUiHandler.post(runnable);
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Only HTTP 200 is examined; any other success code produces no callback.
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.optInt("status");
                    // The body's "status" field reads as 0 when absent and must equal 1. If "data"
                    // is missing or not an object, optJSONObject yields null and onData receives
                    // null.
                    if (1 == status) {
                        final JSONObject data = jsonObject.optJSONObject("data");
                        if (callback != null) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onData(data);
                                }
                            };
                            if (asyncResponse) {
                                runnable.run();
                            } else {
                                AppHandlers.sUiHandler.post(runnable);
                            }
                        }
                    } else {
                        // The server's "error_code" is passed on as the status code; it reads as 0
                        // when absent.
                        final int error_code = jsonObject.optInt("error_code");
                        if (callback != null) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error_code, "");
                                }
                            };
                            if (asyncResponse) {
                                runnable.run();
                            } else {
                                AppHandlers.sUiHandler.post(runnable);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON ends in onParseError.
                    e.printStackTrace();
                    if (callback != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onParseError();
                            }
                        };
                        if (asyncResponse) {
                            runnable.run();
                        } else {
                            AppHandlers.sUiHandler.post(runnable);
                        }
                    }
                }
            }
        }
    }
}
