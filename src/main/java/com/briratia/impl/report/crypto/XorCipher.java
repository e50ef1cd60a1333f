/*
 * Turns report text into a hex string by XOR-ing every byte with each byte of a key string in
 * turn, and undoes that. encrypt encodes the text and passes the bytes to encryptBytes, which runs
 * xorWithKey and then HexCodec.toHex; decrypt runs the same steps in reverse order. Every public
 * method catches its own exceptions, prints the stack trace and returns null, so callers must
 * null-check the result.
 */
package com.briratia.impl.report.crypto;

import com.briratia.impl.Constants;

import java.io.UnsupportedEncodingException;

public final class XorCipher {
	private static final byte[] keys = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		    							 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		    							 0x00, 0x00, 0x00, 0x00 };
	
    /**
     * Enrypt content with XOR algorithm
     */
    private static byte[] xorBytes(final byte[] encryptDatas, final byte xorFactor) {
        // A new array is returned and the input is left untouched; a null input throws inside the
        // try and comes back as a null return.
        try {
            final int dataLen = encryptDatas.length;

            final byte[] bOut = new byte[dataLen];

            for (int j = 0; j < dataLen; j++) {
                // XOR with the same factor undoes itself: 0x41 ^ 0x0F gives 0x4E, and 0x4E ^ 0x0F
                // gives 0x41 again, which is why decrypt can reuse this same code.
                bOut[j] = (byte) (encryptDatas[j] ^ xorFactor);
            }

            return bOut;

        } catch (Exception e) {
            // nothing
        }

        return null;
    }

    /**
     * Each pass XORs the whole array with one key byte, so the result equals a single XOR with all
     * key bytes combined and their order does not matter; an empty key returns the input array
     * itself, and a null from any pass is carried through to the end.
     */
    private static byte[] xorWithKey(final byte[] encryptDatas, final byte[] secretKeys) {
        final int secretKeySize = secretKeys.length;
        byte[] encryptedDatas = encryptDatas;
        for (int i = 0; i < secretKeySize; i++) {
            encryptedDatas = xorBytes(encryptedDatas, secretKeys[i]);
        }

        return encryptedDatas;
    }
    
    /*
     * Encodes the text to bytes and encrypts them with encryptBytes.
     */
    public static String encrypt(final String originStr, final String defaultKey) {
        try {
            // Only the encoding exception is caught here, so a null originStr reaches the caller
            // as a NullPointerException.
            return encryptBytes(originStr.getBytes(Constants.CIPHER_TEXT_CHARSET), defaultKey);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /*
     * XORs the bytes with each byte of the key in turn and hex-encodes the result.
     */
    public static String encryptBytes(final byte[] originBytes, final String defaultKey) {
        try {
            return HexCodec.toHex(
            		xorWithKey(originBytes, defaultKey.getBytes(Constants.CIPHER_KEY_CHARSET)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * Reverses encryptBytes: hex-decodes, XORs with each key byte and decodes the text.
     */
    public static String decrypt(final String originStr, final String defaultKey) {
        try {
            final byte[] encryptDatas = HexCodec.fromHex(originStr);
            // The round trip only holds while these key and text charset constants produce the
            // same bytes as the ones used in encrypt and encryptBytes.
            final byte[] decryptDatas = xorWithKey(encryptDatas, defaultKey.getBytes(Constants.CIPHER_DECRYPT_KEY_CHARSET));
            return new String(decryptDatas, Constants.CIPHER_DECRYPT_TEXT_CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
