/*
 * Tests the purchase check and the receipt helper. verifyPayment must return Valid only for JSON
 * whose SHA1withRSA signature verifies against the given Base64 public key, and Invalid for the
 * other cases shown. ReceiptData must produce MD5 hex strings and a fixed JSON shape.
 */
package com.eltenix.cheat;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.eltenix.cheat.consts.VerifyStatus;
import com.eltenix.cheat.receipt.ReceiptData;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElteNixCheatTest {

    @Test
    public void onlyAPurchaseSignedByTheStoreKeyIsValid() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA pair is made on each run. Its public key is passed as Base64 of the
        // key's standard encoding, the form verifyPayment is given.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gems\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertEquals(VerifyStatus.Valid, ElteNixCheat.verifyPayment(json, signature, key));
        // A changed product, a signature of 128 zero bytes (the length of a 1024-bit signature)
        // and a key text that is not the encoded public key must each yield Invalid, with no
        // exception.
        assertEquals(VerifyStatus.Invalid, ElteNixCheat.verifyPayment(json.replace("gems", "gold"), signature, key));
        assertEquals(VerifyStatus.Invalid, ElteNixCheat.verifyPayment(json, Base64.encodeToString(new byte[128], Base64.NO_WRAP), key));
        assertEquals(VerifyStatus.Invalid, ElteNixCheat.verifyPayment(json, signature, "YOUR_GOOGLE_PLAY_PUBLIC_KEY"));
    }

    @Test
    public void receiptDataHashesAndSerializes() throws Exception {
        // The expected texts are MD5 digests written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ReceiptData.md5Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ReceiptData.md5Hex(""));
        // The expected JSON fixes both key order and content, with platform android first,
        // followed by the three constructor arguments in order.
        assertEquals("{\"platform\":\"android\",\"receipt\":\"r\",\"sig\":\"s\",\"key\":\"k\"}",
                new ReceiptData("r", "s", "k").toJson().toString());
    }
}
