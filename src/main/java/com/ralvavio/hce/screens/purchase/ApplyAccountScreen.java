/*
 * Inflates the apply_account layout into a ScrollView, hides the action bar and makes it the main
 * layout; back leaves through Manager.goBack(null).
 */
package com.ralvavio.hce.screens.purchase;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

/**
 * Money account apply screen
 * 
 */
public class ApplyAccountScreen extends Screen {
    private static final String TAG = ApplyAccountScreen.class.getSimpleName();

    /** Reference to the main layout. */
    private ScrollView mainLayout;

    @Override
    public void init() {

        LayoutInflater inflater = Manager.getInflater();

        mainLayout = (ScrollView) inflater.inflate(R.layout.apply_account, null);

        Manager.hideActionBar();

        Manager.setMainLayout(mainLayout, null);

    }

    @Override
    public void back() {
    	Manager.goBack(null);
    }
}
