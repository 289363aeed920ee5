/*
 * Password-based AES encryption. encryptBytes derives a key with PBKDF2 from the password and a
 * fresh random salt, encrypts with a fresh random IV, and writes the salt, IV and ciphertext as
 * Base64 into PrefsManager. decryptData reverses this from raw salt, IV and ciphertext bytes
 * supplied in a map, so a caller must Base64-decode the stored strings before calling it.
 */
package com.belrivik.myearthlink.util;

import android.util.Base64;

import com.belrivik.myearthlink.managers.PrefsManager;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DeCrypt {

    // Encrypts data with a password-derived AES key and stores the salt, IV and ciphertext in preferences.
    public static void encryptBytes(byte[] data, String password, boolean forKey) {
        // Any exception from key derivation or encryption is swallowed before any preference
        // write, so the caller gets no signal and previously stored values stay.
        try {
            SecureRandom random = new SecureRandom();
            // 256 random bytes of salt. Decryption must use the same salt, the same iteration
            // count of 1324 and the same key length of 256 to rebuild the key.
            byte[] salt = new byte[256];
            random.nextBytes(salt);
            // 256 is a length in bits, giving a 32-byte AES-256 key.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, 1324, 256);
            SecretKeyFactory mSecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = mSecretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            SecureRandom ivRandom = new SecureRandom();
            byte[] iv = new byte[16];
            // A 16-byte IV, matching the AES block size that CBC needs.
            ivRandom.nextBytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS7 pads to whole 16-byte blocks: 20 bytes of data give 32 bytes of ciphertext,
            // and exactly 16 bytes also give 32 because a full padding block is added.
            byte[] encrypted = cipher.doFinal(data);
            // forKey picks which trio of preference slots is written: the key slots or the name
            // slots.
            if(forKey) {
                PrefsManager.setKeySalt(Base64.encodeToString(salt, Base64.NO_WRAP));
                PrefsManager.setKeyIV(Base64.encodeToString(iv, Base64.NO_WRAP));
                PrefsManager.setKey(Base64.encodeToString(encrypted, Base64.NO_WRAP));
            }
            else {
                PrefsManager.setName(Base64.encodeToString(encrypted, Base64.NO_WRAP));
                PrefsManager.setNameIV(Base64.encodeToString(iv, Base64.NO_WRAP));
                PrefsManager.setNameSalt(Base64.encodeToString(salt,Base64.NO_WRAP));
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Expects map entries named salt, iv and encrypted; a missing entry or any failure during
     * derivation or decryption returns null rather than throwing.
     */
    public static byte[] decryptData(HashMap<String, byte[]> encodedData, String password){
        try {
            byte[] salt = encodedData.get("salt");
            byte[] iv = encodedData.get("iv");
            byte[] encrypted = encodedData.get("encrypted");

            PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, 1324, 256);
            SecretKeyFactory mSecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = mSecretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            return null;
        }

    }
}
