/*
 * Streams a file through an AES/ECB/PKCS5 decrypting cipher into another file. The 16-byte AES-128
 * key is the MD5 digest of the key text's UTF-8 bytes, so the same text always gives the same key.
 */
package com.zaltatro.fanxing.core.common.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a file encrypted with AES (ECB, PKCS5); the key is the MD5 of the key text.
 */
public class FileCrypto {

    public static void decrypt(String key, String inputPath, String outputPath) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // The input is opened first, so a missing input file throws before the output file is
        // created or truncated.
        InputStream in = new CipherInputStream(new FileInputStream(inputPath), cipher);
        OutputStream out;
        try {
            out = new FileOutputStream(outputPath);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        try {
            // Reads the decrypted data through the CipherInputStream in 8 KB chunks, so a large
            // file is never held whole in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
