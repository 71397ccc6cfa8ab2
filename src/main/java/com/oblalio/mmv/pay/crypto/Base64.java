/*
 * Converts between bytes and Base64 text using two lookup tables built once in the static
 * initializer. decode first compacts whitespace out of a copied char array, then decodes every
 * quadruple but the last in a loop and handles the last one separately to check its '=' padding
 * and trim the output. encode walks whole 3-byte groups, then writes one final group with padding
 * for any 1 or 2 leftover bytes. The tables are the only shared state and are filled before either
 * method can run.
 */
package com.oblalio.mmv.pay.crypto;

/**
 * Encodes and decodes standard Base64 (A-Z, a-z, 0-9, '+', '/') with '=' padding. Malformed input
 * to decode yields null rather than an exception.
 */
public final class Base64 {

    /**
     * The padding character: encode writes it, and decode accepts it only in the final quadruple.
     */
    private static char PAD_CHAR = '=';

    private static byte[] DECODE_TABLE;

    /**
     * Maps a 6-bit value from 0 to 63 to its alphabet character; encode always indexes it with
     * values masked or built to stay in that range.
     */
    private static char[] ENCODE_TABLE;

    static {
        // Indexed directly by char for codes below 128. The value -1 marks characters outside the
        // alphabet, which isBase64Char relies on.
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }

        // The letters map in alphabet order: 'A' to 'Z' give 0 to 25, 'a' to 'z' give 26 to 51,
        // and '0' to '9' give 52 to 61. The loops run downward, but the order makes no difference.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;

        DECODE_TABLE['/'] = 63;

        // The inverse table, so ENCODE_TABLE[DECODE_TABLE[c]] equals c for every alphabet
        // character.
        ENCODE_TABLE = new char[64];

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';

        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char c) {
        // Only these four characters count as whitespace; any other, such as a form feed, is not
        // in the alphabet and makes decode return null.
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    /**
     * The c < 128 test must stay first, because DECODE_TABLE has only 128 entries.
     */
    private static boolean isBase64Char(char c) {
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    /**
     * Spaces, CR, LF and tabs anywhere are ignored. Null input, a length that is not a multiple of
     * 4 after stripping, or any stray character returns null. Empty or all-whitespace input
     * returns an empty array.
     */
    public static byte[] decode(String base64Value) {
        if (base64Value == null) {
            return null;
        }
        // toCharArray returns a new array, so stripWhitespace can compact it without touching the
        // caller's string.
        char[] base64Chars = base64Value.toCharArray();

        int len = stripWhitespace(base64Chars);

        if (len % 4 != 0) {
            return null;
        }

        // For example, 8 characters give 2 quadruples and a provisional 6-byte buffer, which is
        // trimmed later if the last quadruple is padded.
        int numberQuadruple = len / 4;
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        byte[] base64data = new byte[numberQuadruple * 3];

        char d1, d2, d3, d4;

        byte b1, b2, b3, b4;
        // i reads from base64Chars and di writes into base64data; each full quadruple moves them
        // forward by 4 and 3.
        int i = 0;
        int di = 0;
        // Every quadruple except the last must be four alphabet characters, so '=' is only
        // accepted at the end.
        for (int ix = 0; ix < numberQuadruple - 1; ix++) {
            d1 = base64Chars[i++];
            if (!isBase64Char(d1)) {
                return null;
            }
            d2 = base64Chars[i++];
            if (!isBase64Char(d2)) {
                return null;
            }
            d3 = base64Chars[i++];
            if (!isBase64Char(d3)) {
                return null;
            }
            d4 = base64Chars[i++];
            if (!isBase64Char(d4)) {
                return null;
            }
            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            // Example: "TWFu" gives 19, 22, 5, 46, which become bytes 77, 97, 110. The byte casts
            // drop the bits shifted out.
            base64data[di++] = (byte) (b1 << 2 | b2 >> 4);
            base64data[di++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            base64data[di++] = (byte) (b3 << 6 | b4);
        }

        // The final quadruple must also start with two alphabet characters; only its third and
        // fourth may be '='.
        d1 = base64Chars[i++];
        if (!isBase64Char(d1)) {
            return null;
        }
        d2 = base64Chars[i++];
        if (!isBase64Char(d2)) {
            return null;
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        // d3 and d4 are both read before any test, so the branches below can tell apart four
        // cases: both data, both padding, padding only at the end, or anything else.
        d3 = base64Chars[i++];
        d4 = base64Chars[i++];
        if (isBase64Char(d3) && isBase64Char(d4)) {
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            base64data[di++] = (byte) (b1 << 2 | b2 >> 4);
            base64data[di++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            base64data[di++] = (byte) (b3 << 6 | b4);
        } else if (isPadChar(d3) && isPadChar(d4)) {

            // "xx==" carries only one byte. The low 4 bits of b2 must be zero, so non-canonical
            // input is rejected.
            if ((b2 & 0xf) != 0)
                return null;

            // The result is shortened to one trailing byte for "==" and to two for "=". For
            // example, "TQ==" decodes to 1 byte.
            byte[] tmp = new byte[(numberQuadruple - 1) * 3 + 1];
            System.arraycopy(base64data, 0, tmp, 0, (numberQuadruple - 1) * 3);
            // di equals (numberQuadruple - 1) * 3 here, so the byte lands right after the copied
            // full quadruples.
            tmp[di] = (byte) (b1 << 2 | b2 >> 4);
            return tmp;
        } else if (!isPadChar(d3) && isPadChar(d4)) {
            b3 = DECODE_TABLE[d3];

            // "xxx=" carries two bytes, so the low 2 bits of b3 must be zero.
            if ((b3 & 0x3) != 0)
                return null;

            byte[] tmp = new byte[(numberQuadruple - 1) * 3 + 2];
            System.arraycopy(base64data, 0, tmp, 0, (numberQuadruple - 1) * 3);
            tmp[di++] = (byte) (b1 << 2 | b2 >> 4);
            tmp[di] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            return tmp;
        } else {

            // Any other mix in the final quadruple, such as "=x", is rejected.
            return null;
        }
        // Reached only when the last quadruple had no padding, so the full buffer is returned
        // untrimmed.
        return base64data;
    }

    /**
     * Null gives null and an empty array gives "". The output length is 4 * ceil(n / 3); for
     * example, 5 bytes give 8 chars.
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        // Counted in bits, a remainder of 8 means one leftover byte, 16 means two and 0 means
        // none. For example, 5 bytes are 40 bits, which gives one triplet with 16 bits left over.
        int lengthDataBits = binaryData.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char[] encodedData;
        encodedData = new char[numberQuartet * 4];

        byte k = 0;
        byte l = 0;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;

        for (int i = 0; i < numberTriplets; i++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            // l and k keep the bits of b2 and b1 that spill into the next 6-bit group.
            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 0x3);

            // negative bytes: clear the sign-extended high bits after shifting
            byte val1 = ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & 0xffffff80) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = ((b3 & 0xffffff80) == 0) ? (byte) (b3 >> 6)
                    : (byte) ((b3) >> 6 ^ 0xfc);

            // Example: b1 = -1 shifts to -1, and ^ 0xc0 leaves 0x3F, which is index 63.
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // The second index joins b1's low 2 bits (k << 4) with b2's high 4 bits, and the third
            // joins b2's low 4 bits (l << 2) with b3's high 2 bits. For example, the bytes 77, 97
            // and 110 give indexes 19, 22, 5 and 46, which is "TWFu".
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            // The 0x3f mask keeps the low 6 bits and also turns a negative b3 into a valid index.
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }

        // A single leftover byte becomes two chars plus "==".
        if (fewerThan24bits == 8) {
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 0x3);

            byte val1 = ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // k << 4 puts b1's last 2 bits at the top of a 6-bit group with zeros below them. For
            // example, the single byte 77 encodes as "TQ==".
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
        } else if (fewerThan24bits == 16) {
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x3);

            byte val1 = ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & 0xffffff80) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            // l << 2 leaves the low 2 bits zero because there is no third byte. For example, the
            // bytes 77 and 97 give "TWE=".
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex++] = PAD_CHAR;
        }

        return new String(encodedData);
    }

    /**
     * Compacts in place and returns the kept count. Entries past that count are stale and must be
     * ignored.
     */
    private static int stripWhitespace(char[] data) {
        int newSize = 0;

        if (data != null) {
            int len = data.length;
            // newSize never passes i, so copying forward never overwrites a character that has not
            // been read yet.
            for (int i = 0; i < len; i++) {
                if (!isWhitespace(data[i])) {
                    data[newSize++] = data[i];
                }
            }
        }
        return newSize;
    }

}
