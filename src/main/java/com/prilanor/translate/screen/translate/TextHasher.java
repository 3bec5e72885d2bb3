/*
 * Computes the lowercase hexadecimal MD5 digest of a string's UTF-8 bytes: digestHex hashes the
 * bytes and toHex writes each byte as two characters. Translator uses the result as the Baidu
 * request signature.
 */
package com.prilanor.translate.screen.translate;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextHasher {
    /**
     * Index n holds the character for nibble value n, so toHex looks up each half-byte directly.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns null for null input or when MD5 is unavailable. Otherwise it returns 32 characters,
     * because MD5 yields 16 bytes.
     */
    public static String digestHex(String txt) {
        String returnTxt = null;
        if (txt != null) {
            MessageDigest mdigest = null;
            try {
                mdigest = MessageDigest.getInstance("MD5");
                byte[] txtByteArray = null;

                try {
                    txtByteArray = txt.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mdigest.update(txtByteArray);

                returnTxt = toHex(mdigest.digest());
            } catch (NoSuchAlgorithmException e) {
                // digest unavailable: result stays null
            }
        }

        return returnTxt;
    }

    private static String toHex(byte[] bytes) {
        // Each byte needs two characters, so the shift by one doubles the input length.
        char[] chars = new char[bytes.length << 1];
        int k = 0;

        for (byte b : bytes) {
            // The unsigned shift and the 0xf mask give the high nibble even for negative bytes.
            // For b = -1 (0xff), (b >>> 4) & 0xf is 15, which gives 'f'.
            chars[k++] = HEX_DIGITS[(b >>> 4) & 0xf];
            chars[k++] = HEX_DIGITS[b & 0xf];
        }

        return new String(chars);
    }
}
