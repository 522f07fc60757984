/*
 * Encrypts and decrypts strings with AES, using the raw bytes of the key string as the AES key.
 * Encryption takes UTF-8 text and returns hex or single-line Base64; decryption takes hex and
 * returns UTF-8 text. Every method catches any failure, logs it through Logger.debugThrowable and
 * returns an empty string, so an empty result from a decrypt method can mean either a failure or
 * an empty plaintext.
 */
package cc.brinevia.uaid.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * AES加密
     *
     * @param content 要加密的内容
     * @param key     加密密Key
     */
    public static String encryptHex(String content, String key) {
        try {
            // UTF-8 here matches the UTF-8 decoding in the decrypt methods, so non-ASCII text
            // round-trips.
            byte[] contentBytes = content.getBytes("UTF-8");
            // getBytes() uses the platform default charset; for an ASCII key the byte count equals
            // the character count, and only 16, 24 or 32 bytes are accepted, otherwise init throws
            // and "" is returned.
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            // PKCS5 padding always adds 1 to 16 bytes, so 20 plaintext bytes become 32 ciphertext
            // bytes, which is 64 hex characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return HexUtil.toHex(cipher.doFinal(contentBytes));
        } catch (Exception e) {
            Logger.debugThrowable(e);
            return "";
        }
    }

    /**
     * AES加密
     *
     * @param content 要加密的内容
     * @param key     加密密Key
     */
    public static String encryptBase64(String content, String key) {
        try {
            byte[] contentBytes = content.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // NO_WRAP keeps the output on one line so it fits in a JSON string; 32 ciphertext
            // bytes give 44 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(contentBytes), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.debugThrowable(e);
            return "";
        }
    }

    /**
     * AES 解密
     *
     * @param contentHex 要解密的加密后字符串
     * @param key        加密用Key
     */
    public static String decryptEcb(String contentHex, String key) {
        try {
            // The input must be hex produced by encryptHex with the same key; a ciphertext length
            // that is not a multiple of 16 makes doFinal throw.
            byte[] contentBytes = HexUtil.fromHex(contentHex);
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // A wrong key usually shows up here as a padding error, which ends in the empty-string
            // return.
            byte[] result = cipher.doFinal(contentBytes);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            Logger.debugThrowable(e);
            return "";
        }
    }

    /**
     * AES 解密
     *
     * @param contentHex 要解密的加密后字符串
     * @param key        加密用Key
     */
    public static String decryptCbc(String contentHex, String key) {
        try {
            byte[] contentBytes = HexUtil.fromHex(contentHex);
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // CBC needs a 16-byte IV, and the bytes of this fixed 16-character string meet that;
            // the encrypting side must use the same IV or the first block decrypts wrongly.
            byte[] iv = "0000000000000000".getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] result = cipher.doFinal(contentBytes);
            return new String(result, "UTF-8");

        } catch (Exception e) {
            Logger.debugThrowable(e);
            return "";
        }
    }
}
