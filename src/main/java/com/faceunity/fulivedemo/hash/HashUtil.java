/*
 * Hashes a byte array with SHA-1 and packs the first four digest bytes big-endian into an int, and
 * separately allocates a 1147-byte table.
 */
package com.faceunity.fulivedemo.hash;

import java.security.MessageDigest;

public class HashUtil {

    public static int sha1Prefix(byte[] data) {
        int prefix;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] digest = sha1.digest(data);

            // Masking with 0xFF stops sign extension, and the shifted bytes occupy separate bits,
            // so adding them equals OR-ing them.
            prefix = ((digest[0] & 0xFF) << 24)
                    + ((digest[1] & 0xFF) << 16)
                    + ((digest[2] & 0xFF) << 8)
                    + ((digest[3] & 0xFF) << 0);
        } catch (Exception e) {
            // Any exception, including an unavailable algorithm, gives 0.
            prefix = 0;
        }
        return prefix;
    }

    public static byte[] buildDigestTable() {
        // Placeholder for the 1147 key bytes.
        byte[] digestTable = new byte[1147];
        return digestTable;
    }
}
