package com.torbetia.moneytransferr3app.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM encryption of stored values. The 256-bit key is made once and kept, Base64, in a
 * private preferences file. Encrypted text is Base64(12-byte iv + ciphertext with tag).
 */
public class WuCryptUtil {
    private static final String KEY_PREFERENCES = "WuCryptKey";
    private static final String KEY_NAME = "aesKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static WuCryptUtil wuCryptUtil;
    private final Context context;
    private final SecureRandom random = new SecureRandom();
    private SecretKey secretKey;

    private WuCryptUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WuCryptUtil getInstance(Context context) {
        if (wuCryptUtil == null) {
            wuCryptUtil = new WuCryptUtil(context);
        }
        return wuCryptUtil;
    }

    private synchronized SecretKey getKey() {
        if (secretKey == null) {
            SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            String storedKey = preferences.getString(KEY_NAME, null);
            byte[] keyBytes;
            if (storedKey == null) {
                keyBytes = new byte[32];
                random.nextBytes(keyBytes);
                preferences.edit().putString(KEY_NAME, Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
            } else {
                keyBytes = Base64.decode(storedKey, Base64.NO_WRAP);
            }
            secretKey = new SecretKeySpec(keyBytes, "AES");
        }
        return secretKey;
    }

    public String encryptString(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] output = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, output, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, output, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Gives "" for empty text and for text that is not something encryptString made with this key.
     */
    public String decryptString(String text) {
        if (text.isEmpty()) {
            return "";
        }
        try {
            byte[] input = Base64.decode(text, Base64.NO_WRAP);
            if (input.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
            byte[] plainText = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
