/*
 * Checks the AES and MD5 helpers through round trips and fixed values: ECB output as hex and
 * Base64, CBC decryption of a ciphertext the JDK makes, the empty string on bad input, and a known
 * digest.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    /**
     * Sixteen characters, so a 128-bit AES key.
     */
    private static final String KEY = "AES_KEY_16_BYTES";
    /**
     * Fifteen UTF-8 bytes (four three-byte characters, a space and a two-byte ü), so PKCS5 pads
     * them to one 16-byte block of 32 hex digits.
     */
    private static final String TEXT = "联通预检 ü";

    @Test
    public void ecbRoundTripInHexAndBase64() {
        String hex = AesUtils.encryptHex(TEXT, KEY);
        assertEquals(TEXT, AesUtils.decryptEcb(hex, KEY));
        // Decryption must also accept lowercase hex.
        assertEquals(TEXT, AesUtils.decryptEcb(hex.toLowerCase(), KEY));
        // ECB uses no IV, so the Base64 and hex outputs must be the same bytes.
        assertArrayEquals(HexUtil.fromHex(hex), Base64.decode(AesUtils.encryptBase64(TEXT, KEY), Base64.NO_WRAP));
    }

    @Test
    public void cbcDecryptsWithTheZeroIv() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is sixteen ASCII '0' characters (bytes 0x30), not zero bytes; decryptCbc must use
        // the same IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"),
                new IvParameterSpec("0000000000000000".getBytes()));
        String hex = HexUtil.toHex(cipher.doFinal(TEXT.getBytes("UTF-8")));
        assertEquals(TEXT, AesUtils.decryptCbc(hex, KEY));
    }

    @Test
    public void wrongKeyOrBadInputGivesEmpty() {
        String hex = AesUtils.encryptHex(TEXT, KEY);
        // A wrong key must give the empty string rather than an exception.
        assertEquals("", AesUtils.decryptEcb(hex, "YOUR_AES_KEY_16B"));
        // Dropping two hex digits leaves 15 bytes, which is not a whole AES block.
        assertEquals("", AesUtils.decryptCbc(hex.substring(2), KEY));
        // Five bytes is not a valid AES key length.
        assertEquals("", AesUtils.encryptHex(TEXT, "short"));
    }

    @Test
    public void md5OfKnownString() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("", Md5Util.md5(null));
    }
}
