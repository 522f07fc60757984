/*
 * Produces the lowercase hex MD5 of a string's bytes in the platform default charset, returning an
 * empty string for null or empty input; each thread reuses its own MessageDigest so concurrent
 * callers never share digest state.
 */
package cc.brinevia.uaid.core;

import java.security.MessageDigest;

public class Md5Util {

    private static ThreadLocal<MessageDigest> md5Digest = new ThreadLocal<MessageDigest>() {

        protected MessageDigest initialValue() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                return null;
            }
        }
    };



    private static String md5OfString(String src){
        if(src == null)
            return "";
        return md5OfBytes(src.getBytes());
    }

    private static String md5OfBytes(byte[] src){
        if (src.length == 0) {
            return "";
        }
        MessageDigest md = md5Digest.get();
        // Reset clears anything left from an earlier call on the same thread before hashing.
        md.reset();
        md.update(src);
        return toHexString(md.digest());
    }

    private static String toHexString(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length + digest.length);
        for (byte b : digest) {
            int i = b & 0xFF;
            // Long.toString drops leading zeros, so a byte such as 0x0a needs the padding zero to
            // become "0a" rather than "a", keeping the output 32 characters.
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(i, 16));
        }
        return sb.toString();
    }

    public static String md5(String content){
        return md5OfString(content);
    }

}
