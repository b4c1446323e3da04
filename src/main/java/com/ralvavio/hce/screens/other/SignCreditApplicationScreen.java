/*
 * Starts BankID signing of a credit application. MainActivity's isCreditBeingSigned flag is raised
 * from construction until resume, which lowers it and then tells the listener that the BankID step
 * has returned.
 */
package com.ralvavio.hce.screens.other;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.libs.BankID;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

public class SignCreditApplicationScreen extends Screen {

	
	private Listener listener;
	
	public SignCreditApplicationScreen(Listener listener) {
		this.listener = listener;
		MainActivity.isCreditBeingSigned = true;		
	}
	
	public interface Listener {
		public void signCreditBankIDResponse();
	}
	
	@Override
	public void init() {
		Manager.showLoading();
		Manager.hideActionBar();
		BankID.startBankID();
	}
	
	@Override
	public void resume() {
		MainActivity.isCreditBeingSigned = false;
		listener.signCreditBankIDResponse();
	}
	
	

}
