/*
 * Symmetric encryption of the texts exchanged with the signing server: AES/GCM under the shared
 * key, a random IV before the ciphertext, all in Base64. A null text stays null.
 */
package zalratia.desktop.util

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom

class CryptoTool {

    private static final String SHARED_SECRET = 'zalratia-desktop'
    private static final int IV_LENGTH = 12

    private final SecretKeySpec key = new SecretKeySpec(
            MessageDigest.getInstance('SHA-256').digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8)), 0, 16, 'AES')

    String encrypt(String text) {
        if (text == null) return null
        byte[] iv = new byte[IV_LENGTH]
        new SecureRandom().nextBytes(iv)
        Cipher cipher = Cipher.getInstance('AES/GCM/NoPadding')
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv))
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))
        byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length)
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length)
        return data.encodeBase64().toString()
    }

    String decrypt(String text) {
        if (text == null) return null
        byte[] data = text.decodeBase64()
        Cipher cipher = Cipher.getInstance('AES/GCM/NoPadding')
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH))
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8)
    }
}
