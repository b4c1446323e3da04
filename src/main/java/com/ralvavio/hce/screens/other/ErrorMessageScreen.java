/*
 * Displays an error text on its own screen, taking either a ready message or a status code that
 * init turns into text through CommunicationHelper. init inflates the layout, shows the action
 * bar, fills the message view and passes the status code to Manager. back returns to the given
 * screen, or to home when none was given.
 */
package com.ralvavio.hce.screens.other;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

public class ErrorMessageScreen extends Screen {

	private static final String TAG = ErrorMessageScreen.class
			.getSimpleName();
	private LayoutInflater inflater;
	private RelativeLayout mainLayout;
	private String message = null;
	/**
	 * True unless a constructor taking a hideMenu argument overrides it.
	 */
	private boolean hideMenu = true;
	private Screen backScreen = null;
	private int statusCode;

	public ErrorMessageScreen(Screen backScreen,int statusCode) {
		this.backScreen = backScreen;
		this.statusCode = statusCode;
		message = null;
	}
	
	public ErrorMessageScreen(Screen backScreen,int statusCode,boolean hideMenu) {
		this.backScreen = backScreen;
		this.statusCode = statusCode;
		this.message = null;
		this.hideMenu = hideMenu;
	}
	
	/**
	 * No status code is set here, so init skips the lookup and uses this message as it is, unless
	 * it is null.
	 */
	public ErrorMessageScreen(Screen backScreen,String message) {
		this.backScreen = backScreen;
		this.message = message;
	}

	public ErrorMessageScreen(Screen backScreen,String message,boolean hideMenu) {
		this.backScreen = backScreen;
		this.message = message;
		this.hideMenu = hideMenu;
	}
	
	public boolean hideMenu() {
		return hideMenu;
	};

	@SuppressLint("InflateParams")
	@Override
	public void init() {
		inflater = Manager.getInflater();
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.error_screen,
				null);
		Manager.setMainLayout(mainLayout);
		Manager.getActivity().showActionBar();
		if (message == null)
			message = CommunicationHelper.getMessageFromStatusCode(statusCode);

		TextView information = (TextView) mainLayout
				.findViewById(R.id.message);
		information.setText(message);
		// Runs for every constructor; the message-based ones leave statusCode at its default of 0.
		Manager.canHandleResponseError(statusCode);
	}
	
	@Override
	public void back() {
		if(backScreen!=null)
			Manager.startScreen(backScreen);
		else
		Manager.goBackHome();
	}

}
