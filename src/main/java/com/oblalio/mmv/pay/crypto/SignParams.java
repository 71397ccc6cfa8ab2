package com.oblalio.mmv.pay.crypto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>
 * 功能描述：生成URL编码后的RSA签名参数
 * </p>
 *
 */
public class SignParams {
    /**
     * Returns sign="..." with the Base64 signature URL-encoded, since '+', '/' and '=' are
     * reserved in URLs.
     */
    public static String buildSignParam(String content, String key,
            boolean sha256) {
        String sign = RsaSigner.sign(content,key,sha256);
        String encodedSign = "";
        try {
            // A failed signing gives null and leaves the sign empty.
            if (sign != null) {
                encodedSign = URLEncoder.encode(sign, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "sign=\"" + encodedSign + "\"";
    }
}
