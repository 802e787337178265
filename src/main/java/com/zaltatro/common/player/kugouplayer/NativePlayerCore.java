/*
 * Wraps a native library behind one shared instance. getInstance runs the native init with the
 * application context the first time it is called. Each public method hands its argument to one
 * native entry point and returns that result. signMapParams and signParamsAlt first turn a Map
 * into a list of key/value byte pairs, with each value prefixed by a one-letter type tag, and then
 * pass that list to the matching native encoder. Several native methods are synchronized, so on
 * one instance only one of them runs at a time.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("Duplicates")
public class NativePlayerCore {
    static {
        // Loads the native library when the class is first initialized, before any native method
        // can be called. If the library is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("j");
    }

    /**
     * Shared instance returned by getInstance. It is built without a context, so it stays
     * uninitialized until init runs.
     */
    final static NativePlayerCore instance = new NativePlayerCore();

    // Handle owned by the native library
    private long mNativeContext;

    /**
     * True only after the native init call returned 0. A failed attempt leaves it false, so the
     * next getInstance call tries again.
     */
    boolean initialized;

    /**
     * Synchronized on the class, so two threads cannot run the native init at once. Every call
     * passes through init, which does nothing once initialized.
     */
    public static synchronized NativePlayerCore getInstance(Context context) {
        return instance.init(context);
    }

    /**
     * Passes the application context rather than the caller's context. It returns this even when
     * the native init fails, so callers must not treat the returned instance as a sign of success.
     */
    NativePlayerCore init(Context context) {
        if (!initialized) {
            initialized = _k(context.getApplicationContext()) == 0;
        }
        return this;
    }

    NativePlayerCore() {
    }
    public int getCode(Object obj){
        return _c(obj);
    };

    public String getString(Object obj){
        return _d(obj);
    }

    public String getSignature(Object obj){
        return _e(obj);
    }

    @Deprecated
    public int getLegacyCode(Object obj){
        return _f(obj);
    }

    /**
     * Converts the argument with toBytePairs and encodes the pairs with the primary native
     * encoder. A non-Map argument becomes an empty list.
     */
    public String signMapParams(Object obj){
        return encodeParams(toBytePairs(obj));
    }

    public String getTimestamp(Object obj){
        return _h(obj);
    }

    public String encodeParams(Object obj){
        return _i(obj);
    }


    /**
     * Same conversion as signMapParams, but the pairs go to the alternate native encoder.
     */
    public String signParamsAlt(Object obj){
        return encodeParamsAlt(toBytePairs(obj));
    }
    public String encodeParamsAlt(Object obj){
        return _i1(obj);
    }

    public List<Pair<byte[], byte[]>> toBytePairs(Object obj){
        List<Pair<byte[],byte[]>> list = new ArrayList<>();
        if (obj instanceof Map){
            final Map<?,?> map = (Map)obj;
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry)entry;
                final Object key = e.getKey();
                final Object value = e.getValue();
                if (key != null && value != null){
                    final String k = key.toString();
                    final String v = value.toString();
                    if (TextUtils.isEmpty(k) || v == null){
                        continue;
                    }
                    final byte[] vBytes = v.getBytes();
                    // One extra byte at index 0 holds the type tag. The value bytes are copied in
                    // after it, starting at index 1.
                    byte[] vBytes2 = new byte[vBytes.length + 1];
                    if (value instanceof  Integer){
                        vBytes2[0] = (byte)'I';
                    } else if (value instanceof Long){
                        vBytes2[0] = (byte)'J';
                    } else if (value instanceof Float){
                        vBytes2[0] = (byte)'F';
                    } else if (value instanceof Double){
                        vBytes2[0] = (byte)'D';
                    } else {
                        vBytes2[0] = (byte)'S';
                    }
                    System.arraycopy(vBytes, 0, vBytes2, 1,vBytes.length);
                    Pair<byte[],byte[]> pair = new Pair<>(k.getBytes(),vBytes2);
                    list.add(pair);
                }
            }
        }
        return list;

    }

    /**
     * Initializes this separate instance directly, not the shared one. It does not retry if the
     * native init fails.
     */
    public NativePlayerCore(Context context) {
        initialized = _k(context.getApplicationContext()) == 0;
    }

    public void setKey(String key) {
        _l(key);
    }

    public String lookup(Object obj) {
        return _m(obj);
    }

    public void setSecret(String secret) {
        _n(secret);
    }

    public byte[] transform(byte[] data) {
        return _o(data);
    }

    public boolean verify(Object obj) {
        return _p(obj);
    }

    public String readString(Object obj) {
        return _q(obj);
    }

    public long getLongCode(Object obj) {
        return _r(obj);
    }

    public long getLongValue(Object obj) {
        return _s(obj);
    }

    /**
     * Frees the native state when this object is collected. release is synchronized like the other
     * stateful native calls.
     */
    @Override
    protected void finalize() throws Throwable {
        release(null);
        super.finalize();
    }

    native int _c(Object obj);

    native String _d(Object obj);

    native String _e(Object obj);

    native int _f(Object obj);

    native String _h(Object obj);

    native String _i(Object obj);

    native String _i1(Object obj);

    native int _k(Object obj);

    native synchronized void _l(Object obj);

    native synchronized String _m(Object obj);

    native synchronized void _n(Object obj);

    native synchronized byte[] _o(Object obj);

    native synchronized boolean _p(Object obj);

    native synchronized String _q(Object obj);

    native synchronized long _r(Object obj);

    native synchronized long _s(Object obj);

    native synchronized void release(Object obj);
}
