/*
 * Encrypts and decrypts byte arrays with DES in ECB mode and PKCS5 padding. The two methods are
 * symmetric, so decrypt reverses encrypt when both are given the same key.
 */
package com.solrotro.trafficviolationrecord.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncryptTools {

    //DES是加密方式 ECB是工作模式 PKCS5Padding是填充模式
    private static final String TRANSFORMATION = "DES/ECB/pkcs5padding";
    //DES是加密方式
    private static final String ALGORITHM = "DES";

    /**
     * DESKeySpec needs at least 8 key bytes and uses the first 8. Padding always adds 1 to 8
     * bytes, so 10 bytes of input give 16 and 16 give 24. Any exception is printed and null
     * returned.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);//DES加密
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new SecureRandom());//初始化
            return cipher.doFinal(data);//加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //解密
    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new SecureRandom());//初始化
            return cipher.doFinal(data);//解密，返回byte数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
