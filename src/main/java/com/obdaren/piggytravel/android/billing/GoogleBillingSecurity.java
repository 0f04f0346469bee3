package com.obdaren.piggytravel.android.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase signatures against the app's public key.
 */
public class GoogleBillingSecurity {
    private static final String TAG = "[Aladin]";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";


    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if the data and signature match, false if data is missing or does not match
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData,
                                         String signature) throws IOException {
        // Any empty input returns false before key parsing, so a missing key or signature never
        // reaches the signature check.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        // A malformed key is not turned into false here; the IOException from key parsing goes out
        // to the caller.
        PublicKey key = generatePublicKey(base64PublicKey);

        Log.d(TAG, "public key=" + key);

        return verify(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Base64.DEFAULT tolerates line breaks in the key string; an invalid encoding throws
            // IllegalArgumentException, which is not caught here.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);

            Log.d(TAG, "decodedKey.length=" + String.valueOf(decodedKey.length));
            String str = "";
            for (int i = 0; i < decodedKey.length; ++i) {
                str += String.valueOf(decodedKey[i]) + " ";
            }
            Log.d(TAG, "decodedKey=" + str);

            // The bytes must be an X.509 SubjectPublicKeyInfo structure, because only that form is
            // accepted by the RSA key factory below.
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w(TAG, msg);
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key used for verification
     * @param signedData signed data
     * @param signature Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A malformed signature string counts as a failed check, not an error, so callers only
            // see false.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the bytes signed and the bytes
            // checked must agree on encoding.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Key and signature errors fall through to return false, so only a missing algorithm
            // escapes as an exception.
            Log.w(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.w(TAG, "Signature exception.");
        }
        return false;
    }

}
