package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * Reply of Communication.getCustomer, which nothing calls yet.
 */
public class ResponseGetCustomer extends JsonResponse {
}
