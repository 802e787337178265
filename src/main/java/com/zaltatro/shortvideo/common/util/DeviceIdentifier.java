/*
 * Keeps a device identifier in two places: the app's preferences and, when permitted, a System
 * settings entry holding it RSA-encrypted and Base64-encoded. The settings copy is written with
 * the private key in encryptRsa and read back with the public key in decryptRsa. The two keys must
 * belong to one pair, or saved values cannot be recovered and a new identifier is derived instead.
 */
package com.zaltatro.shortvideo.common.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * @desc 用于标识设备的工具类
 */
public class DeviceIdentifier {
    /**
     * 获取设备uuid：先读本地缓存，再读系统设置中RSA加密保存的值，都没有时重新生成并保存
     */
    public static String getDeviceUuid(Context context) {
        // Once this cached value exists the settings entry is never read again, so the preferences
        // copy takes priority.
        SharedPreferences sp = context.getSharedPreferences("uuid", 0);
        String uuid = sp.getString("key_uuid", null);

        if (TextUtils.isEmpty(uuid)) {
            // Set only when a new value is derived, so an identifier recovered from settings is
            // not written back.
            boolean needSaveToSettings = false;
            String settingsUuidRsa = readSettingsUuid(context);
            if (!TextUtils.isEmpty(settingsUuidRsa)) {
                try {
                    byte[] data = Base64Codec.decode(settingsUuidRsa);
                    data = decryptRsa(data);
                    uuid = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    uuid = null;
                }
            }

            if (TextUtils.isEmpty(uuid)) {
                needSaveToSettings = true;
                String deviceId = AndroidUtils.getDeviceId(context);
                if (TextUtils.isEmpty(deviceId)) {
                    // Falls back to Base64Codec-encoded time and random bytes when
                    // AndroidUtils.getDeviceId yields nothing.
                    deviceId = generateRandomUuid();
                }

                String androidId = null;
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {
                }

                if (TextUtils.isEmpty(androidId)) {
                    // Without an Android ID a random UUID with dashes removed is used, so the
                    // derived value cannot be reproduced later.
                    androidId = UUID.randomUUID().toString().replace("-", "");
                }

                // The new identifier is Md5Util.md5 of the device ID concatenated with the Android
                // ID.
                uuid = Md5Util.md5(deviceId + androidId);
            }

            if (needSaveToSettings) {
                try {
                    byte[] data = uuid.getBytes();
                    data = encryptRsa(data);
                    saveSettingsUuid(context, Base64Codec.encode(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both branches store the same value; ApiLevel.isApplySupported chooses between
            // asynchronous apply and blocking commit.
            if (ApiLevel.isApplySupported()) {
                sp.edit().putString("key_uuid", uuid).apply();
            } else {
                sp.edit().putString("key_uuid", uuid).commit();
            }
        }
        return uuid;
    }

    private static String readSettingsUuid(Context context) {
        String uuidRsa = null;
        try {
            uuidRsa = Settings.System.getString(context.getContentResolver(), "ZmFueGluZ1VVSUQ");
        } catch (Exception e) {
        }
        return uuidRsa;
    }

    private static void saveSettingsUuid(Context context, String uuidRsa) {
        // Without WRITE_SETTINGS granted, or with a null value, nothing is written and only the
        // preferences copy exists.
        if(context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED && uuidRsa != null) {
            writeSettingsUuid(context, uuidRsa);
        }
    }

    private static void writeSettingsUuid(Context context, String uuidRsa) {
        // Skips the write when settings already holds the identical encrypted string.
        String uuid = readSettingsUuid(context);
        if (!uuidRsa.equals(uuid)) {
            try {
                Settings.System.putString(context.getContentResolver(), "ZmFueGluZ1VVSUQ", uuidRsa);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 由时间和随机数生成16字节的标识符，Base64编码后返回
     */
    private static String generateRandomUuid() {
        // The 16 bytes are seconds since the epoch, the low 32 bits of nanoTime, then two random
        // ints, each written big-endian by intToBytes.
        int counter = (int) (System.currentTimeMillis() / 1000);
        int uptime = (int) System.nanoTime();
        int rand1 = new Random().nextInt();
        int rand2 = new Random().nextInt();

        byte[] counterBytes = intToBytes(counter);
        byte[] uptimeBytes = intToBytes(uptime);
        byte[] rand1Bytes = intToBytes(rand1);
        byte[] rand2Bytes = intToBytes(rand2);

        byte[] data = new byte[16];
        System.arraycopy(counterBytes, 0, data, 0, 4);
        System.arraycopy(uptimeBytes, 0, data, 4, 4);
        System.arraycopy(rand1Bytes, 0, data, 8, 4);
        System.arraycopy(rand2Bytes, 0, data, 12, 4);

        return Base64Codec.encode(data);
    }

    /**
     * Writes the most significant byte first: 258 gives {0, 0, 1, 2}. For negative input % 256 may
     * yield a negative remainder, but the byte cast still keeps exactly the low eight bits.
     */
    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (value % 256);
        src[2] = (byte) ((value >> 8) % 256);
        src[1] = (byte) ((value >> 16) % 256);
        src[0] = (byte) ((value >> 24) % 256);
        return src;
    }

    //RSA私钥加密
    public static byte[] encryptRsa(byte[] data) throws Exception {
        String keyStr = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgTECmWWXNeQzpfFROvkO/UnnFPoTV7C/IK7d75LVLrbyJpp1Q1zqYIFOMGkI+ZYFHgRZZIpCuSsYO8wC1AcH6Zh6NHHbaygJxIpzWjgvl/xkMmQ9iA9GPO7nKCEQ/PqrOaxRCGn9U0IA4ZHQU1q/AT3v7arauHpIsIbQ0FdB3Y24nS1e/cxDiCBNJDLnUDIbLK/2/nTCoTOnrD/rYV3DBFzBNFjGvzt6L551FrhFDOdPOCcQTDLlVqQokiFB59kUvnpshoq4of0mJjjw6tvG41xA8D1+3CGLyCFPCTESVA28HQ1N4WxLYzIfFUKUJwetMZ/FSzYYSBCkrjoiSJm94+3mLEL7PaGS5Q1hKkDvAUIUIKjufmTDmqHrcaicFKDO3uMuM66GHKAHqQ3mpWAuB3AVBplAjPRHEwU+sXoP9R+tLdHcnfPWZD7YiIrFXftomOYAIQJAa6NFuscFvc3LaAWAD5TsTU/i2i2I01NYp5uKsv4vXYAJJW0hTwWx5eA8/PadK0XvA+Pi0aPWfXAF/ywZ/39CbQVcHzYcAISCiimj1rEf6jGvwbnnOJlTDaRy+4HgHXXejDVGIbPmCfvtR8yoKPO/I4vT4RJzdQN+imKtSGspD0ZLoBWaIStRrw0coAyI4sOjv8QbLwvjsKjH85EFVOTlWR5y0dQWZyB2+aOVYipqvUTshV3CLKN8AhWY4WX3PnAMmnqLNKPWT1RpVbn0ylHuvRM4gkonQpAH8ZJN5oqFA00tDPbe5wrydBT78JxJMATvtZRDh6aIF5rQhfqr315VfLZ4w+MPh==";
        // The decoded bytes are parsed as a PKCS#8 private key; a parse failure throws out of this
        // method to the caller.
        byte[] keyBytes = Base64Codec.decode(keyStr);

        //使用私钥作为new PKCS8EncodedKeySpec的参数，代表是私钥加密
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key ky = keyFactory.generatePrivate(keySpec);

        // Asking for plain "RSA" leaves mode and padding to the provider default, and decryptRsa
        // asks for the same name so both sides agree on one provider.
        Cipher cp = Cipher.getInstance(keyFactory.getAlgorithm());
        cp.init(Cipher.ENCRYPT_MODE, ky);

        return cp.doFinal(data);
    }

    // RSA公钥解密
    public static byte[] decryptRsa(byte[] data) throws Exception {
        String keyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrgbJq1iyGql/zaHgmZjS9A/w1tX9NyDCHm5zsKOi9mnCFSgECcgPlS2A6Sy1TnSaWXhVtMwdibxtzr+CjwI7nmgbQ621bYZ5f7YWYgNJ2PBlSe71DRl/yIJzb41ERmuBvVWfWRwD+avzlfKtcZ6cQmycVpTOEYhuhduLw97/3HQIDAQAB";
        byte[] keyBytes = Base64Codec.decode(keyStr);

        // Expects an X.509 SubjectPublicKeyInfo encoding; decryption undoes encryptRsa only if
        // this is the public half of that private key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key ky = keyFactory.generatePublic(keySpec);

        Cipher cp = Cipher.getInstance(keyFactory.getAlgorithm());
        cp.init(Cipher.DECRYPT_MODE, ky);

        return cp.doFinal(data);
    }
}
