/*
 * Maps the leading digits of a card number to a CardType by testing the string against regular
 * expressions in a fixed order. It returns OTHER for null input or when nothing matches, and the
 * isX helpers are thin checks on that result.
 */
package com.ralvavio.hce.vo;

import java.util.LinkedHashMap;
import java.util.Map;

public class BinUtil {
	public static enum CardType {
		VISA, MASTERCARD, AMEX, DISCOVER, JCB, DINERS, MAESTRO, OTHER, ADD_CARD;
	}
	
	/**
	 * A LinkedHashMap keeps insertion order, which getCardType relies on to choose between
	 * overlapping patterns; with a plain HashMap the winner would depend on hashing.
	 */
	private static Map<String, CardType> binMapping = new LinkedHashMap<String, CardType>();

	static {
		binMapping.put("4.*", CardType.VISA);
		binMapping.put("(5[12345].*|^2[3456]|^222[123456789]|^22[3456789]|^270|^271|^2720).*", CardType.MASTERCARD);
		binMapping.put("(5[06789]|6[36789]|601[23456789]|62[01379]|64[0123]|65[678]).*", CardType.MAESTRO);
		binMapping.put("(34|37).*", CardType.AMEX);
		binMapping.put("(6011([0234]|7[4789]|8[6789]|9)|62(2(1(2[6789]|[3456789])|[2345678]|9(0|1|2([012345])))|[456]|8[2345678])|64[456789]|65).*", CardType.DISCOVER);
		binMapping.put("35(2[89]|[345678]).*", CardType.JCB);
		binMapping.put("(30[012345]|3095|36|38|39).*", CardType.DINERS);
	}
	
	private BinUtil() {
		
	}
	
	public static CardType getCardType(final String bin) {
		if(bin == null) {
			return CardType.OTHER;
		}
		
		// Keys are tried in insertion order. A BIN matching several patterns, e.g. one starting
		// with 656 (MAESTRO and DISCOVER), gets whichever was put first.
		for (String key : binMapping.keySet()) {
			// String.matches must cover the whole input, hence the trailing ".*" on each pattern.
			// "411111" fits "4.*" and returns VISA. "601100" skips MAESTRO because "601[23456789]"
			// needs a fourth digit from 2 to 9, and then fits the DISCOVER pattern.
			if(bin.matches(key)) {
				return binMapping.get(key);
			}
		}

		return CardType.OTHER;
	}

	public static boolean isVisa(final String bin) {
		return  CardType.VISA.equals(getCardType(bin));
	}
	
	public static boolean isMasterCard(final String bin) {
		return CardType.MASTERCARD.equals(getCardType(bin));
	}
	
	public static boolean isAmex(final String bin) {
		return CardType.AMEX.equals(getCardType(bin));
	}

	public static boolean isJcb(final String bin) {
		return CardType.JCB.equals(getCardType(bin));
	}
	
	public static boolean isDiners(final String bin) {
		return CardType.DINERS.equals(getCardType(bin));
	}
	
	public static boolean isDiscover(final String bin) {
		return CardType.DISCOVER.equals(getCardType(bin));
	}
	
	public static boolean isMaestro(final String bin) {
		return CardType.MAESTRO.equals(getCardType(bin));
	}
}
