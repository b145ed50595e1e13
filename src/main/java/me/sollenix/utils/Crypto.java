/*
 * Verifies a signed challenge received as a BSON document: the challenge text must carry a valid
 * SHA256withRSA signature checked against an embedded X.509-encoded RSA public key, and must not
 * be more than a day old when it carries a timestamp. checkChallenge drives the flow, building the
 * key through getPublicKey and then asking isExpired; every failure along the way yields false.
 */
package me.sollenix.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import lombok.SneakyThrows;

import org.bson.Document;

public class Crypto {
    public static final String INVALID_SIGNATURE_MESSAGE = "Invalid signature received. Try not to cheat this module ;)";
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvjJtw534Pgg4ydQVfcUyVER0hivRfAuvVDzdASSbYDgE9TW0Txitm7rKz60319AP0Bw2IYhoI3aFXHjHaiYiUearduUixTf0Ghx//5NRpxDBKFI8GY3mck+OCKlvnEmihbC66vnP5Z6HymTtF+scZqi9ApeTxww2ZULD6bS9h0S7DZ2co1AkAHWcE2JggIv1LS/2exPdxv6wvXSVSDOapthJy+RteJ0Yv8xjc7i1XAPWmYcZ+2hCm278V0o+RTW1QuFnNvEyPvOCqmJBUcF1Jgk4XlYyqAZ00eE0cbwm3i1U6Gl+bCfRWaikreRdvgiR1JGWj0PT5tUgCv1Q7UcSlQIDAQAB";

    public static boolean checkChallenge(Document response) {
        try {
            // Missing fields fall back to empty strings, which fail the check below instead of
            // throwing.
            String challenge = response.get("challenge", "");
            String signatureBase64 = response.get("signature", "");

            if (challenge.isEmpty() || signatureBase64.isEmpty()) {
                return false;
            }

            // Malformed Base64 throws here and lands in the catch, which prints the trace and
            // returns false.
            byte[] signature = Base64.getDecoder().decode(signatureBase64);

            PublicKey publicKey = getPublicKey();

            Signature publicSignature = Signature.getInstance("SHA256withRSA");
            publicSignature.initVerify(publicKey);
            publicSignature.update(challenge.getBytes(StandardCharsets.UTF_8));

            // Expiry is checked only after the signature holds, because && stops at the first
            // false.
            return publicSignature.verify(signature) && !isExpired(challenge);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return false;
        }
    }

    /**
     * A challenge 'x:1000' expires at 1000 + 86,400,000 ms, one day after its second part read as
     * epoch milliseconds. Anything not split into exactly two parts never expires, and a
     * non-numeric second part throws, which checkChallenge turns into false.
     */
    private static boolean isExpired(String challenge) {
        String[] split = challenge.split(":");
        if (split.length == 2) {
            long expires = Long.parseLong(split[1]) + (1000 * 60 * 60 * 24);
            return System.currentTimeMillis() >= expires;
        }
        return false;
    }

    @SneakyThrows
    private static PublicKey getPublicKey() {
        // The key is decoded and rebuilt on every call; decoding or key-spec errors are rethrown
        // unchecked through SneakyThrows.
        byte[] keyBytes = Base64.getDecoder().decode(PUBLIC_KEY);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }

    public static void main(String[] args) {
        Base64.getDecoder().decode(PUBLIC_KEY);
    }
}
