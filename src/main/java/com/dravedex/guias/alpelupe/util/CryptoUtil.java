/*
 * Encrypts and decrypts short strings with one AES key held in static state, so init must run
 * before encrypt or decrypt. init loads the key from preferences, or creates one by seeded
 * derivation or at random and stores it. It then loads or stores a seed string through
 * PrefsHelper's encrypted storage, which calls back into this class. Ciphertext travels as Base64
 * of the uppercase hex text of the AES output.
 */
package com.dravedex.guias.alpelupe.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Raw AES key bytes. Null until init runs, then shared by every call.
     */
    private static byte[] key;

    /**
     * Read back encrypted under key.seed. On first run it falls back to the caller's seed or to
     * the Base64 key text.
     */
    public static String seed;

    public static String decrypt(String encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String decrypted = null;
        if (encrypted != null) {
            // Reverses encrypt in three steps: Base64-decode, read the resulting text as hex, then
            // AES-decrypt.
            decrypted = new String(decryptAes(key, fromHex(new String(Base64.decode(encrypted, 0)))));
        }
        return decrypted;
    }

    private static SecretKey generateRandomKey() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = new SecureRandom();
        try {
            // Tries a 256-bit key first and falls back to 192 and then 128 bits where a larger
            // size is refused.
            kgen.init(256, sr);
        } catch (Exception e) {
            try {
                kgen.init(192, sr);
            } catch (Exception e2) {
                kgen.init(128, sr);
            }
        }
        return kgen.generateKey();
    }

    @Deprecated
    private static SecretKey deriveKey(byte[] appSecretSeed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT < 17 || Build.VERSION.SDK_INT >= 24) {
            sr = SecureRandom.getInstance("SHA1PRNG");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        }
        // Seeded generator: the same seed yields the same key
        sr.setSeed(appSecretSeed);
        try {
            kgen.init(256, sr);
        } catch (Exception e) {
            try {
                kgen.init(192, sr);
            } catch (Exception e2) {
                kgen.init(128, sr);
            }
        }
        return kgen.generateKey();
    }

    private static void appendHexByte(StringBuffer buf, byte ch) {
        int hexDigit;
        String hexChars = "0123456789ABCDEF";
        // The arithmetic shift keeps sign bits, and masking with 15 drops them. Example: byte 0xAB
        // (-85) gives -6 & 15 = 10, so 'A', then -85 & 15 = 11, so 'B'.
        hexDigit = (ch >> 4) & 15;
        buf.append(hexChars.charAt(hexDigit));
        hexDigit = ch & 15;
        buf.append(hexChars.charAt(hexDigit));
    }

    private static byte[] decryptAes(byte[] raw, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec spec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // Mode 2 is Cipher.DECRYPT_MODE. "AES" alone takes the provider's default mode and
        // padding, the same ones encryptAes gets.
        cipher.init(2, spec);
        return cipher.doFinal(encrypted);
    }

    public static String encrypt(String clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (clear != null) {
            // Example: one 16-byte cipher block becomes 32 hex characters, which Base64 turns into
            // 44 characters plus the line break that the 0 (DEFAULT) flag adds.
            return Base64.encodeToString(toHex(encryptAes(key, clear.getBytes())).getBytes(), 0);
        }
        return null;
    }

    private static String toHex(byte[] buf) {
        // A null buffer becomes an empty string.
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(buf.length * 2);
        for (byte b : buf) {
            appendHexByte(result, b);
        }
        return result.toString();
    }

    private static byte[] encryptAes(byte[] raw, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec spec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, spec);
        return cipher.doFinal(clear);
    }

    public static synchronized void init(String appSecretSeed) throws NoSuchAlgorithmException, NoSuchProviderException {
        SecretKey secretKey;
        boolean isDeprecatedAndroidVer = true;
        // Seeded derivation is chosen only below API 24, with a non-empty seed, and when
        // preferences already hold at least two entries. In every other case a random key is made.
        if (Build.VERSION.SDK_INT >= 24 || TextUtils.isEmpty(appSecretSeed) || PrefsHelper.getPrefs().getAll().size() <= 1) {
            isDeprecatedAndroidVer = false;
        }
        String aesKeyB64 = PrefsHelper.getRawString("key.base64", null);
        // A stored key always wins, so the choice above only matters on first run or after the
        // preferences were cleared.
        if (TextUtils.isEmpty(aesKeyB64)) {
            if (isDeprecatedAndroidVer) {
                secretKey = deriveKey(appSecretSeed.getBytes());
            } else {
                secretKey = generateRandomKey();
            }
            // key must be set before getDecryptedString below, because that call decrypts with it.
            key = secretKey.getEncoded();
            aesKeyB64 = Base64.encodeToString(key, 0);
            // Stored as plain Base64 text under key.base64 so that later runs reload the same key.
            PrefsHelper.putRawString("key.base64", aesKeyB64);
        } else {
            key = Base64.decode(aesKeyB64, 0);
        }
        // A missing or undecryptable value comes back null, which triggers the fallback.
        seed = PrefsHelper.getDecryptedString("key.seed", null);
        if (TextUtils.isEmpty(seed)) {
            if (isDeprecatedAndroidVer) {
                seed = appSecretSeed;
            } else {
                seed = aesKeyB64;
            }
            // putSecureString encrypts with key, so this call has to come after key is assigned.
            PrefsHelper.putSecureString("key.seed", seed);
        }
    }

    private static byte[] fromHex(String hex) {
        // A trailing odd character is ignored. Example: "ABC" yields one byte, 0xAB, which
        // Integer.valueOf parses as 171 and byteValue turns into -85.
        int digits = hex.length() / 2;
        byte[] bytes = new byte[digits];
        for (int i = 0; i < digits; i++) {
            bytes[i] = Integer.valueOf(hex.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return bytes;
    }
}
