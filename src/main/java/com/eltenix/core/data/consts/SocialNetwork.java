/*
 * Networks for ElteNix.socialNetworkConnect; the constant's name is sent as the network.
 */
package com.eltenix.core.data.consts;

public enum SocialNetwork {
    Facebook
}
