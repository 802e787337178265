package com.zaltatro.fanxing.core.statistics.cscc.crypto;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.cscc.CsccManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static AES/CBC/PKCS7Padding helpers. An empty key disables encryption: the input passes through
 * unchanged rather than failing.
 */
public class AesCipherUtils {
    /***
     * default AES Initialisation Vector, used when u invoke
     * {@link  AesCipherUtils#decryptString(String, byte[])} or
     * {@link  AesCipherUtils#encryptBytes(String, byte[])}
     */
    public static byte[] defaultIv() {
        // The IV comes from CsccManager's aesIv string. If UTF-8 encoding throws, this stays null
        // and an all-zero IV is used.
        byte[] iv = null;
        try {
            iv = CsccManager.getInstance().aesIv.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The IV is always at least 16 bytes. Longer values are kept whole, but callers only read
        // the first 16. For example, a 10-byte IV gets 6 zero bytes appended.
        if (iv == null) iv = new byte[16];
        else if (iv.length < 16) {
            // pad a short iv with zeros up to 16 bytes
            byte[] realIV = new byte[16];
            System.arraycopy(iv, 0, realIV, 0, iv.length);
            iv = realIV;
        }
        return iv;
    }

    /***
     * decrypt byte[] content with UTF-8 string
     *
     * @return if decrypt error, return null
     */
    public static String decryptString(String aesKey, byte[] content) {
        return decryptStringWithIv(aesKey, content, defaultIv());
    }

    /***
     * decrypt byte[] content with UTF-8 string
     *
     * @param iv     AES Initialisation Vector
     * @return if decrypt error, return null
     */
    public static String decryptStringWithIv(String aesKey, byte[] data, byte[] iv) {
        String result = null;
        // With no key, the bytes are decoded as UTF-8 and returned as they are. This mirrors
        // encryptBytesWithIv passing content through unchanged.
        if (TextUtils.isEmpty(aesKey)) {
            FxLogger.error("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            try {
                result = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The key is zero-padded or truncated to exactly 32 bytes, matching
                // encryptBytesWithIv, so any non-empty key gives an AES-256 key.
                SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(aesKey.getBytes("UTF-8"), 32), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv, 0, 16);
                cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                result = new String(cipher.doFinal(data), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;

    }

    /***
     * encrypt byte[] content with AES default iv: {@link  AesCipherUtils#defaultIv()}
     */
    public static byte[] encryptBytes(String aesKey, byte[] content) {
        return encryptBytesWithIv(aesKey, content, defaultIv());
    }

    /***
     * encrypt byte[] content with AES iv
     *
     * @param iv     AES Initialisation Vector
     * @return the content unchanged if aesKey is empty, null if encryption fails
     */
    public static byte[] encryptBytesWithIv(String aesKey, byte[] content, byte[] iv) {
        byte[] result = null;
        if (TextUtils.isEmpty(aesKey)) {
            FxLogger.error("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            result = content;
        } else {

            try {
                // The key is zero-padded or truncated to exactly 32 bytes, so any non-empty key
                // gives an AES-256 key. A 16-byte key, for example, gets 16 zero bytes appended.
                byte[] keyByte = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32);
                SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // Only iv[0..15] is used. An array shorter than 16 makes this throw
                // IllegalArgumentException, which the catch below does not handle.
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv, 0, 16);
                cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
                result = cipher.doFinal(content);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException |
                    InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
                // Checked crypto failures leave the result null.
                e.printStackTrace();
            }

        }
        return result;
    }
}
