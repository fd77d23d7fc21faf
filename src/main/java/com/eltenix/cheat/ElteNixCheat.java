package com.eltenix.cheat;

import android.util.Base64;

import com.eltenix.cheat.consts.VerifyStatus;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class ElteNixCheat
{
    /**
     * Checks a store purchase's signature (SHA1withRSA over the purchase JSON) against the store's
     * base64 X.509 public key. Anything that does not verify, an unreadable key included, is
     * Invalid.
     */
    public static VerifyStatus verifyPayment(String purchaseJson, String signature, String publicKey)
    {
        try
        {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseJson.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                return VerifyStatus.Valid;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return VerifyStatus.Invalid;
    }
}
