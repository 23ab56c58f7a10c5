/*
 * Checks a purchase signature against the app's RSA public key. The Base64 key text is decoded
 * into an X.509 key, the content's UTF-8 bytes are verified with SHA-256 and RSA, and any failure
 * on the way is logged and answered false.
 */
package hu.welvirel.onlineradioapplication.util;

import android.util.Base64;

import hu.welvirel.onlineradioapplication.service.MyLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies the signatures that the store puts on purchase data.
 */
public class CipherUtil {
    /**
     * The store's public key for this app, Base64 X.509. The project holds none, so every
     * signature is refused.
     */
    private static final String PUBLIC_KEY = "";

    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * Never throws: a malformed key, a signature that isn't Base64, or a null argument each end in
     * the catch and give false.
     */
    public static boolean doCheck(String content, String sign) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(publicKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            MyLog.addMessage("doCheck failed", e);
            return false;
        }
    }
}
