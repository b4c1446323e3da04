package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * Reply of Communication.putCustomer, which nothing calls yet.
 */
public class ResponsePutCustomer extends JsonResponse {
}
