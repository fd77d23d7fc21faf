/*
 * ElteNixCheat.verifyPayment's result: Valid only when the signature verifies.
 */
package com.eltenix.cheat.consts;

public enum VerifyStatus
{
    Valid, Invalid
}
