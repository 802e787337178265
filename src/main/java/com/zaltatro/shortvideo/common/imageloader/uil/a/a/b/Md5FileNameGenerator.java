/*
 * Builds a file name from the MD5 of the address's UTF-8 bytes, written in base 36. If hashing
 * throws, the name is the address's hashCode in decimal.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.a.a.b;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 以图片地址的MD5（36进制）为文件名
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(imageUri.getBytes("UTF-8"));
            // BigInteger(byte[]) reads the digest as a signed number, so abs() keeps the name free
            // of a minus sign. Leading zero digits are dropped, so name lengths vary.
            return new BigInteger(md5).abs().toString(36);
        } catch (Exception e) {
            return String.valueOf(imageUri.hashCode());
        }
    }
}
