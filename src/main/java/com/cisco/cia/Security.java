package com.cisco.cia;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts the stored tokens with an AES/GCM key kept in the Android KeyStore, so the key never
 * leaves it. A cipher text is the Base64 of the IV followed by the encrypted bytes and the tag.
 * Failures are logged and give null.
 */
public class Security {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * Alias of the key createNewKeys makes. The callers pass this same name as the alias of
     * encryptString and decryptString.
     */
    private static final String KEY_ALIAS = "AndroidKeyStore";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    /**
     * Makes the key unless the key store already holds one, so existing cipher texts stay
     * readable.
     */
    public void createNewKeys() {
        try {
            KeyStore keyStore = loadKeyStore();
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                generator.generateKey();
            }
        } catch (GeneralSecurityException | IOException e) {
            Log.e(Constants.LOG_TAG, "Cannot create the key.", e);
        }
    }

    public String encryptString(String alias, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key store picks a fresh random IV for every encryption.
            cipher.init(Cipher.ENCRYPT_MODE, getKey(alias));
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

            byte[] output = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(Constants.LOG_TAG, "Cannot encrypt.", e);
            return null;
        }
    }

    public String decryptString(String alias, String cipherText) {
        try {
            byte[] input = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(alias),
                    new GCMParameterSpec(TAG_LENGTH_BITS, Arrays.copyOfRange(input, 0, IV_LENGTH)));
            byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            // IllegalArgumentException: the text is not Base64 or is shorter than the IV.
            Log.e(Constants.LOG_TAG, "Cannot decrypt.", e);
            return null;
        }
    }

    private static KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        return keyStore;
    }

    private static Key getKey(String alias) throws GeneralSecurityException, IOException {
        Key key = loadKeyStore().getKey(alias, null);
        if (key == null) {
            throw new GeneralSecurityException("No key under " + alias + ".");
        }
        return key;
    }
}
