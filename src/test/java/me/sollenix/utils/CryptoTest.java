/*
 * Checks that Crypto.checkChallenge returns false for a challenge signed with a freshly generated
 * RSA key, for one with no signature and for one whose signature is not Base64.
 */
package me.sollenix.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class CryptoTest {

    @Test
    void onlyASignatureOfTheFixedKeyIsTaken() throws Exception {
        String challenge = "server:" + System.currentTimeMillis();
        var keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(2048);
        Signature signer = Signature.getInstance("SHA256withRSA");
        // The private key is generated on each run, so the signature is a well-formed
        // SHA256withRSA signature from a key unrelated to any fixed one.
        signer.initSign(keys.generateKeyPair().getPrivate());
        signer.update(challenge.getBytes(StandardCharsets.UTF_8));
        String forged = Base64.getEncoder().encodeToString(signer.sign());

        assertFalse(Crypto.checkChallenge(new Document("challenge", challenge).append("signature", forged)));
        assertFalse(Crypto.checkChallenge(new Document("challenge", challenge)));
        // Bad Base64 must give false, not an escaping exception.
        assertFalse(Crypto.checkChallenge(new Document("challenge", challenge).append("signature", "not base64!")));
    }
}
