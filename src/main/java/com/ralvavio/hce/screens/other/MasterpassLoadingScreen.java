/*
 * Inflates a loading layout and makes it the main view. back, resume and destroy are overridden
 * with empty bodies, so this screen reacts to none of them.
 */
package com.ralvavio.hce.screens.other;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

public class MasterpassLoadingScreen extends Screen {
	private static final String TAG = MasterpassLoadingScreen.class
			.getSimpleName();
	private LayoutInflater inflater;
	private LinearLayout mainLayout;

	@SuppressLint("InflateParams")
	@Override
	public void init() {
		inflater = Manager.getInflater();
		mainLayout = (LinearLayout) inflater
				.inflate(R.layout.masterpass_loading, null);
		Manager.setMainLayout(mainLayout);
		
	}
	
	@Override
	public void resume() {
		
	}

	/**
	 * Empty body: back does nothing on this screen.
	 */
	@Override
	public void back() {
	}

	@Override
	public void destroy() {
	}
	

}
