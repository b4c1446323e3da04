package com.ralvavio.hce.communication.objects;

/**
 * The start of a login; the same reply as ResponseIdentify, which callers read.
 */
public class ResponseInitLogin extends ResponseIdentify {
}
