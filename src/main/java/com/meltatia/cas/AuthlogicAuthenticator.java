/*
 * Hashes passwords by appending the salt to the password and running SHA-512 over the result for a
 * fixed number of rounds. Each round hashes the previous round's lowercase hex text rather than
 * its raw bytes, so the final digest is always a 128-character hex string.
 */
package com.meltatia.cas;

import java.security.Security;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthlogicAuthenticator {
    /**
     * Changing the round count changes every digest, so digests made with the old count stop
     * matching.
     */
    public static final int ROUNDS = 20;
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    private static final Logger logger =
            LoggerFactory.getLogger(AuthlogicAuthenticator.class);

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public String digestPassword(String password, String salt) {
        String result = password + salt;
        for (int i = 0; i < ROUNDS; i++) {
            result = digest(result);
        }
        return result;
    }

    protected String digest(String plainText) {
        SHA512Digest digest = new SHA512Digest();
        byte[] out = new byte[digest.getDigestSize()];
        byte[] input = plainText.getBytes();
        digest.update(input, 0, input.length);
        digest.doFinal(out, 0);
        return asHex(out);
    }

    public static String asHex(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 before the shift drops the sign bits of a negative byte; for
            // (byte) 0xAB the high nibble comes out as 10, giving 'a', and the low nibble gives
            // 'b'.
            buf[2 * i] = HEX_CHARS[(bytes[i] & 0xf0) >>> 4];
            buf[2 * i + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(buf);
    }
}
