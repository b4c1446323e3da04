/*
 * Gets transaction credentials for a card: it picks a PIN from the optional map keyed by digitized
 * card ID, or else the default PIN, then passes card and PIN to DemoUtils.
 */
package com.sylatix.mcbp.demo.keymanagement;

import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.demo.DemoUtils;
import com.sylatix.mcbp.keymanagement.KeyAcquirer;

import java.util.HashMap;

public class DemoKeyAcquirer implements KeyAcquirer {

	private HashMap<String, byte[]>mPinMap; 
	
	/**
	 * The map stays null, so every card gets the default PIN.
	 */
	public DemoKeyAcquirer() {
	}

	public DemoKeyAcquirer(HashMap<String, byte[]> _pinMap) {
		this.mPinMap = _pinMap;
	}

	@Override
	public boolean acquireKeysForCard(McbpCard card) {
		byte[] pin = getPinForCard(card);
		DemoUtils.addTransactionCredentialsForCard(card, pin);
		// Reports success whatever the credential step did.
		return true;
	}

	private byte[] getPinForCard(McbpCard card) {
		if (mPinMap != null && mPinMap.containsKey(card.getDigitizedCardId()))
			return mPinMap.get(card.getDigitizedCardId());
		else
			return DEFAULT_PIN.getBytes();
	}
	
	private static final String DEFAULT_PIN = "1234";

	
}
