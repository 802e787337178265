/*
 * Builds signed JSON bodies for the account-service requests and reads their answers. Each build
 * method copies the caller's map and adds appid, clientver, mid, clienttime and an md5 key through
 * baseParams. It then adds one or more encrypted fields, each the AES-encrypted JSON of a secret
 * map carrying the same clienttime, and wraps the result in a UTF-8 StringEntity. The third-party
 * body differs: it is sent with only type, mid and an optional RSA-encrypted mid added.
 * ResponseHandler turns service answers and transport failures into onData or onError calls and
 * remembers the kind of the last failure.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.TextHttpResponseHandler;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the account-service requests (login, register, verify codes, mobile binding). The body is
 * a JSON object: the plain parameters, appid, clientver, mid, clienttime and key (md5 of appid,
 * appKey, clientver and clienttime); the secret parameters travel encrypted in "p".
 */
public class SignedProtocol extends AppHandlers {
    /**
     * appId and appKey are inputs of every key signature, and appKey also derives the AES key, so
     * changing either one changes both the signature and the encrypted fields.
     */
    protected static final int appId = 1005;
    protected static final String appKey = "YOUR_APP_KEY";

    /**
     * Kind of third-party account a token is asked for; 0 is the app's own account service.
     */
    protected int thirdPartyType = 0;

    protected Context mContext;

    public SignedProtocol(Context context) {
        this.mContext = context;
    }

    /**
     * The three getters are overridable hooks that feed baseParams, so a subclass can pin the
     * version, the device id or the time.
     */
    protected int getVersion() {
        return ApiParams.getAppVersion();
    }

    protected String getDeviceId() {
        return ApiParams.getMid();
    }

    protected long getClientTime() {
        // The result is in seconds, not milliseconds: 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000L;
    }

    protected static String signParams(int appId, String appKey, int clientver, long clienttime) {
        // The parts are joined with no separator: with clientver 123 and clienttime 4567, the
        // hashed text is "1005" + appKey + "1234567". Because clienttime is part of it, the key
        // differs from second to second.
        return Md5Util.md5(String.valueOf(appId) + appKey + clientver + clienttime);
    }

    /**
     * Writes every character outside ASCII as a \\uXXXX escape, e.g. "张a" becomes "\\u5f20a".
     */
    protected static String escapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only characters above 0x7f are escaped, with four lowercase hex digits each. A
            // character outside the BMP is two chars in Java, so it becomes two escapes.
            if (c > 0x7f) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    protected static String toJsonString(Map<String, Object> map) {
        if (map == null) {
            // A null map is sent as an empty object, never as null.
            return "{}";
        }
        return new JSONObject(map).toString();
    }

    /**
     * AES (ECB, PKCS5) with the first 16 characters of md5(appKey) as key; the result is hex.
     */
    protected static String encrypt(String text) {
        // A null input and any cipher failure both return "", so a caller cannot tell them apart
        // by the result.
        if (text == null) {
            return "";
        }
        try {
            // The 16 characters give a 16-byte key, so AES-128 is used. With PKCS5 padding, the
            // ciphertext is the text length rounded up to the next multiple of 16, with a full
            // extra block when it already is one. So 20 bytes of JSON become 32 bytes, which is 64
            // hex characters.
            byte[] key = Md5Util.md5(appKey).substring(0, 16).getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return toHex(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps a negative byte from sign-extending: byte -1 becomes 255 and
            // prints "ff", always as two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Builds the body with a fresh clienttime. pMap (may be null) goes encrypted in "p".
     */
    protected HttpEntity buildEntity(Map<String, Object> paramsMap, Map<String, Object> pMap) {
        // Each call reads the clock once, and that one value is used both in the key and inside p,
        // so the two always match.
        return buildSignedEntity(getClientTime(), paramsMap, pMap);
    }

    /**
     * Takes clienttime from the caller, for requests whose time must be fixed or reused. With a
     * null pMap, no p field is added.
     */
    protected HttpEntity buildSignedEntity(long clienttime, Map<String, Object> paramsMap, Map<String, Object> pMap) {
        Map<String, Object> params = baseParams(clienttime, paramsMap);
        if (pMap != null) {
            params.put("p", encryptMap(clienttime, pMap));
        }
        return toEntity(params);
    }

    /**
     * Like buildEntity, with the token map encrypted on its own in "p_token".
     */
    protected HttpEntity buildTokenEntity(Map<String, Object> paramsMap, Map<String, Object> pMap,
                                          Map<String, Object> tokenMap) {
        // One clienttime serves the key, p and p_token. Either encrypted field is left out when
        // its map is null.
        long clienttime = getClientTime();
        Map<String, Object> params = baseParams(clienttime, paramsMap);
        if (pMap != null) {
            params.put("p", encryptMap(clienttime, pMap));
        }
        if (tokenMap != null) {
            params.put("p_token", encryptMap(clienttime, tokenMap));
        }
        return toEntity(params);
    }

    /**
     * The code-and-token map ("t", "c") goes encrypted in "ct".
     */
    protected HttpEntity buildCtEntity(Map<String, Object> paramsMap, Map<String, Object> ctMap) {
        // Follows the same scheme as buildEntity, but with the field named ct instead of p; a null
        // ctMap adds nothing.
        long clienttime = getClientTime();
        Map<String, Object> params = baseParams(clienttime, paramsMap);
        if (ctMap != null) {
            params.put("ct", encryptMap(clienttime, ctMap));
        }
        return toEntity(params);
    }

    /**
     * The parameters go as given (they carry their own key and clienttime); the third-party type
     * and, when the server handed out a RSA public key, the mid encrypted with it ("pk") are added.
     */
    protected HttpEntity buildThirdPartyEntity(int type, Map<String, Object> paramsMap, String rsaPublicKey) {
        // The map is copied, so the caller's map is not changed. type and mid overwrite same-named
        // entries, and no appid, clientver or key are added, unlike in baseParams.
        Map<String, Object> params = paramsMap == null ? new HashMap<String, Object>()
                : new HashMap<String, Object>(paramsMap);
        params.put("type", type);
        params.put("mid", getDeviceId());
        if (!TextUtils.isEmpty(rsaPublicKey)) {
            String pk = rsaEncrypt(rsaPublicKey, getDeviceId());
            // When encryption fails, rsaEncrypt returns null and pk is left out rather than sent
            // empty.
            if (pk != null) {
                params.put("pk", pk);
            }
        }
        return toEntity(params);
    }

    private static String rsaEncrypt(String publicKey, String text) {
        try {
            // Removes PEM armour lines such as -----BEGIN PUBLIC KEY----- and all whitespace. This
            // leaves the base64 of the DER key, which X509EncodedKeySpec reads as a
            // SubjectPublicKeyInfo.
            String pem = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            byte[] der = Base64.decode(pem, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            // PKCS1 padding limits the text to the key's byte length minus 11, for example 245
            // bytes for a 2048-bit key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return toHex(cipher.doFinal((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure, such as bad key text or an unsupported algorithm, ends in null.
            e.printStackTrace();
            return null;
        }
    }

    private Map<String, Object> baseParams(long clienttime, Map<String, Object> paramsMap) {
        // The caller's map is copied and the fixed fields are put after it, so they overwrite any
        // same-named caller entries.
        Map<String, Object> params = paramsMap == null ? new HashMap<String, Object>()
                : new HashMap<String, Object>(paramsMap);
        int clientver = getVersion();
        params.put("appid", appId);
        params.put("clientver", clientver);
        params.put("mid", getDeviceId());
        params.put("clienttime", clienttime);
        params.put("key", signParams(appId, appKey, clientver, clienttime));
        return params;
    }

    private static String encryptMap(long clienttime, Map<String, Object> map) {
        // The map is copied before clienttime is added, so the caller's map is left as it was; the
        // clienttime inside the ciphertext equals the plain one.
        Map<String, Object> p = new HashMap<String, Object>(map);
        p.put("clienttime", clienttime);
        return encrypt(toJsonString(p));
    }

    private static HttpEntity toEntity(Map<String, Object> params) {
        try {
            return new StringEntity(toJsonString(params), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this null is not expected in
            // practice.
            return null;
        }
    }

    /**
     * Text shown for an error_code of the account service.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -1:
                return "数据异常";
            default:
                // Any other code gives the generic text with the code; for example, 404 gives
                // "请求失败(404)".
                return "请求失败(" + errorCode + ")";
        }
    }

    /**
     * Reads the account service's answer: {"status":1,"data":{...}} is a success; any other status
     * is a failure with its error_code. getLastError tells the kind of the last failure: E1
     * network, E2 unreadable answer, E3 HTTP status, E5 refused by the server.
     */
    public static abstract class ResponseHandler extends TextHttpResponseHandler {
        /**
         * Empty until the first failure. Successes do not reset it, so it keeps the kind of the
         * most recent failure.
         */
        private String lastError = "";

        protected abstract void onData(JSONObject data);

        protected abstract void onError(Integer errorCode, String errorMsg);

        /**
         * The default drops the data and calls onError; override it to use the data sent with a
         * refusal.
         */
        protected void onErrorWithData(Integer errorCode, String errorMsg, String data) {
            onError(errorCode, errorMsg);
        }

        public String getLastError() {
            return lastError;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty or null body counts as an unreadable answer (E2) with code -1.
            if (TextUtils.isEmpty(responseString)) {
                lastError = "E2";
                onError(-1, getErrorMessage(-1));
                return;
            }
            try {
                JSONObject response = new JSONObject(responseString);
                if (response.optInt("status") == 1) {
                    JSONObject data = response.optJSONObject("data");
                    // A missing data object becomes an empty one, so onData never receives null.
                    onData(data == null ? new JSONObject() : data);
                } else {
                    lastError = "E5";
                    // For example, {"status":0,"error_code":20017,"data":{"a":1}} with no
                    // error_msg gives E5 and the text "请求失败(20017)". It then calls onErrorWithData
                    // with the data as the string {"a":1}.
                    int code = response.optInt("error_code", -1);
                    String msg = response.optString("error_msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = getErrorMessage(code);
                    }
                    String data = response.optString("data");
                    // optString gives the text "null" for a JSON null, so that case is treated
                    // like missing data and goes to plain onError.
                    if (!TextUtils.isEmpty(data) && !"null".equals(data.trim())) {
                        onErrorWithData(code, msg, data);
                    } else {
                        onError(code, msg);
                    }
                }
            } catch (JSONException e) {
                lastError = "E2";
                // Here the exception's message becomes the error text, not getErrorMessage(-1).
                onError(-1, e.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // These defaults cover any other throwable: code 100000, an empty message and kind E1.
            int code = 100000;
            String msg = "";
            lastError = "E1";
            if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                code = 100001;
                msg = "请求超时";
            } else if (throwable instanceof HttpResponseException) {
                // Only this branch reports E3 and passes the HTTP status code as the error code.
                // The other branches keep E1 with codes 100001 to 100003.
                code = statusCode;
                msg = "连接服务器失败,请稍候再试";
                lastError = "E3";
            } else if (throwable instanceof HttpHostConnectException) {
                code = 100003;
                msg = "连接服务器失败,请稍候再试";
            } else if (throwable instanceof UnknownHostException) {
                code = 100002;
                msg = "连接服务器失败,请稍候再试";
            }
            onError(code, msg);
        }
    }
}
