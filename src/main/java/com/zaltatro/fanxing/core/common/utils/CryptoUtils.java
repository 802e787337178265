/*
 * Loads an RSA private key from Base64 PKCS#8 text, with or without PEM marker lines, and decrypts
 * data with it using PKCS#1 v1.5 padding.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a private key given as Base64 PKCS#8 text.
 */
public class CryptoUtils {

    public static PrivateKey getPrivateKey(String base64Key) throws Exception {
        // Removes any "-----BEGIN ...-----" style markers and all whitespace, so PEM text split
        // over lines decodes as one Base64 block.
        String pem = base64Key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(pem, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    public static byte[] decrypt(byte[] data, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal handles a single RSA block, so data must be no longer than the key's modulus in
        // bytes, for example 256 for a 2048-bit key.
        return cipher.doFinal(data);
    }
}
