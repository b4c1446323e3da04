/*
 * Holds three static strings shared across the process: authentication type, provider and phone
 * number. Plain getters and setters access them; nothing is persisted, and each value stays null
 * until set.
 */
package com.ralvavio.hce.libs;

public class Redirect {

	private static String currentTypeOfAuthentication;
	private static String provider;
	private static String phoneNr;

	public static String getCurrentTypeOfAuthentication() {
		return currentTypeOfAuthentication;
	}

	public static void setCurrentTypeOfAuthentication(
			String currentTypeOfAuthentication) {
		Redirect.currentTypeOfAuthentication = currentTypeOfAuthentication;
	}

	public static String getProvider() {
		return provider;
	}

	public static void setProvider(String provider) {
		Redirect.provider = provider;
	}

	public static String getPhoneNr() {
		return phoneNr;
	}

	public static void setPhoneNr(String phoneNr) {
		Redirect.phoneNr = phoneNr;
	}

}
