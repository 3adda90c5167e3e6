package com.torlelia.englishdaren.Common;

import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encrypts what the game posts to its gateway and decrypts what the gateway answers. Both sides
 * use AES/CBC with a key made from the SHA-256 of Consts.SECURITY_KEY; the text is Base64 of a
 * random 16-byte IV followed by the cipher text. The request carries it in the "data" field.
 */
public class Security {
    public final static String PARAM_DATA = "data";
    private final static Charset UTF8 = Charset.forName("UTF-8");

    public static RequestParams TechractEncrypt(JSONObject json) {
        RequestParams params = new RequestParams();
        params.put(PARAM_DATA, encrypt(json.toString()));
        return params;
    }

    public static JSONObject TechractDecrypt(String text) throws Exception {
        return new JSONObject(decrypt(text));
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
        byte[] iv = new byte[16];
        System.arraycopy(in, 0, iv, 0, iv.length);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length);
        return new String(plain, UTF8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(Consts.SECURITY_KEY.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
