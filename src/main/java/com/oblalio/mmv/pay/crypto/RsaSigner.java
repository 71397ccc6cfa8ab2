/*
 * Signs text with an RSA private key: the key arrives as Base64 of a PKCS#8 encoding, the content
 * is signed as UTF-8 bytes with SHA-256 or SHA-1 as the flag chooses, and the raw signature is
 * returned as Base64.
 */
package com.oblalio.mmv.pay.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * <p>
 * 功能描述：RSA签名
 * </p>
 *
 */
public class RsaSigner {
    
    /**
     * sha1WithRsa or sha256WithRsa
     */
    private static String algorithmName(boolean useSHA256) {
        return useSHA256 ? "SHA256WithRSA" : "SHA1WithRSA";
    }
    
    /**
     * @param content   待签名字符串
     * @param privateKey  私钥
     */
    public static String sign(String content, String privateKey,boolean sha256) {       
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( 
            		Base64.decode(privateKey) ); 
            KeyFactory keyf = KeyFactory.getInstance("RSA");             
            PrivateKey priKey = keyf.generatePrivate(priPKCS8); 
    
            Signature signature = Signature.getInstance(algorithmName(sha256)); 
    
            signature.initSign(priKey); 
            signature.update( content.getBytes("UTF-8") ); 

            byte[] signed = signature.sign(); 

            return Base64.encode(signed);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached only when decoding, key parsing or signing threw, so callers must treat null as
        // a failed signature.
        return null;
    }  
}
