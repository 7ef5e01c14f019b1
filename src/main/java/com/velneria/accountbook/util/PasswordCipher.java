/*
 * Encrypts a password string into the Base64 of a random 16-byte IV followed by AES/CBC cipher
 * text, and reverses it. Both directions get the same key from key(), so anything encrypt returns
 * decrypts again while the application id stays the same.
 */
package com.velneria.accountbook.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.AppInfo;

/**
 * Reversible encryption of the launcher password kept in the preferences: AES/CBC with a key
 * derived from the application id and a random IV stored in front of the cipher text (Base64).
 */
public final class PasswordCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private PasswordCipher() {
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(String.valueOf(AppInfo.getApplicationId()).getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 digest bytes make a 128-bit AES key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call makes two encryptions of the same password differ.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Padding rounds the body up to a multiple of 16 bytes. A 6-byte password gives a
            // 16-byte body and 32 bytes in all, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the text is not something encrypt made.
     */
    public static String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            // Bad Base64, input shorter than 16 bytes, and bad padding all throw and end in null.
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
