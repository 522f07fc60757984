/*
 * Converts between byte arrays and hex text: toHex writes two uppercase digits per byte, and
 * fromHex reads digit pairs back into bytes, accepting either case.
 */
package cc.brinevia.uaid.core;

public class HexUtil {


    private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    public static String toHex(byte[] bytes) {
        byte[] result = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign extension of negative bytes; for example -89
            // (0xA7) shifts to -6, and -6 & 0x0f is 10, giving 'A'.
            result[2 * i] = HEX_CHARS[(bytes[i] >> 4) & 0x0f];
            result[2 * i + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(result);
    }

    private static int hexCharToInt(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    public static byte[] fromHex(String hexstr) {
        // An odd-length string loses its last character, since the byte count rounds down.
        byte[] bytes = new byte[hexstr.length() / 2];
        int i = 0;
        for (int j = 0; j < bytes.length; j++) {
            char c = hexstr.charAt(i++);
            char c1 = hexstr.charAt(i++);
            bytes[j] = (byte) (hexCharToInt(c) << 4 | hexCharToInt(c1));
        }
        return bytes;
    }
}
