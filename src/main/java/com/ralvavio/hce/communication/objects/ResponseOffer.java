package com.ralvavio.hce.communication.objects;

/**
 * Reply of the wallet-scoped offer call (Communication.getOffer(int, String, int)); the same offer
 * as ResponseGetOffer.
 */
public class ResponseOffer extends ResponseGetOffer {
}
