package com.ralvavio.hce.communication.objects;

/**
 * Body of the customer update (Communication.putCustomer), which nothing calls yet.
 */
public class RequestPutUser {
}
