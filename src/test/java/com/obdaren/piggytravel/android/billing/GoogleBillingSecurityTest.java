/*
 * Checks GoogleBillingSecurity.verifyPurchase against a freshly generated 2048-bit RSA key pair. A
 * SHA1withRSA signature over a purchase JSON string must verify under the matching public key. The
 * same signature must be refused once the data is altered, and a different string or an empty
 * string must be refused as the signature.
 */
package com.obdaren.piggytravel.android.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingSecurityTest {

    @Test
    public void acceptsOnlyTheDataThatTheKeySigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_10\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        // The signature and the X.509-encoded public key are both passed as standard Base64 text,
        // which is the form verifyPurchase takes.
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

        assertTrue(GoogleBillingSecurity.verifyPurchase(key, data, signature));
        assertFalse(GoogleBillingSecurity.verifyPurchase(key, data.replace("gems_10", "gems_99"), signature));
        // This is a Base64 string that the key never signed, so verification must fail even though
        // the text decodes.
        assertFalse(GoogleBillingSecurity.verifyPurchase(key, data, "bm90IGEgc2lnbmF0dXJl"));
        assertFalse(GoogleBillingSecurity.verifyPurchase(key, data, ""));
    }
}
