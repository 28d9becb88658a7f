/*
 * Encrypts and decrypts protocol text with a fresh Cipher on each call. Any failure, such as a
 * wrong key or corrupt Base64, is wrapped in IllegalStateException.
 */
package com.dravanex.network.util.crypt;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 协议加解密：AES/ECB/PKCS5Padding，密钥为协议 key 的 SHA-256 前 16 字节，密文以 Base64 文本传输
 */
public class CryptUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密
     */
    public static String encrypt(String key, String text) {
        try {
            // PKCS5 pads to whole 16-byte blocks: 5 bytes of UTF-8 become 16 bytes of ciphertext
            // and 24 Base64 characters, and 16 bytes become 32.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * 解密 encrypt 的结果
     */
    public static String getResult(String key, String text) {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Only the first 16 of the 32 digest bytes are used, which gives an AES-128 key.
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
        return cipher;
    }
}
