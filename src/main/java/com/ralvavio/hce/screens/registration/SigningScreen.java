/*
 * Shows the tutorial that follows sign-up: a ViewPager backed by SigningScreenPagerAdapter, plus a
 * row of indicator dots with one dot per tutorial body text. init must call prepareTutorialTexts
 * before it builds the dots, because the dot count comes from the static tutorialSignStrings list,
 * which the static getters also expose to other code. The access-account button records that this
 * tutorial was seen and hands control to Manager.showAppropriateScreen, while back goes to the
 * connect screen instead.
 */
package com.ralvavio.hce.screens.registration;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.SigningScreenPagerAdapter;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SigningScreen extends Screen {

	private static final String TAG = Manager.class.getSimpleName();
	/**
	 * Static, so every instance shares one value; the no-argument constructor sets it to true.
	 */
	private static boolean showFirstPage;

	private WalletUser walletUser = null;

	private HashMap<String, List<WalletCard>> userList;

	private RelativeLayout mainLayout;
	/**
	 * Static lists rebuilt on each init. The body and header lists are filled in the same page
	 * order, so index i in each belongs to the same page.
	 */
	private static ArrayList<String> tutorialSignStrings;
	private static ArrayList<String> tutorialSignHeaderStrings;

	public SigningScreen() {
		showFirstPage = true;
	}

	public SigningScreen(boolean showFirstPage) {
		StartScreen.setShowFirstPage(showFirstPage);
	}

	@Override
	public boolean hideMenu() {
		return true;
	}

	@Override
	public void init() {

		Manager.hideLoading();

		Manager.changeStatusBarColorToHalfBlack();

		Manager.hideActionBar();
		Manager.hideTabs();

		// Must run before the dot loop below, which reads tutorialSignStrings.size().
		prepareTutorialTexts();

		mainLayout = (RelativeLayout) Manager.getInflater().inflate(R.layout.tutorial_screen, null);
		mainLayout.setTag(false);

		ViewPager viewPager = (ViewPager) mainLayout.findViewById(R.id.signing_page_view_pager);
		PagerAdapter adapter = new SigningScreenPagerAdapter(Manager.getActivity()
				.getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// The adapter is also registered as the pager's page-change listener, so it hears about
		// page changes in the pager it feeds.
		viewPager.addOnPageChangeListener(((SigningScreenPagerAdapter) adapter));

		LinearLayout circleLinearLayout = (LinearLayout) mainLayout
				.findViewById(R.id.start_page_circle_linear_layout);

		ImageView circleImage;
		// Four body texts give four dots. Only the first starts selected, matching page 0, and
		// each dot gets a margin of getDensityPixels(5) on both sides.
		for (int i = 0; i < tutorialSignStrings.size(); i++) {
			circleImage = new ImageView(Manager.getActivity());
			if (i == 0) {
				circleImage.setBackgroundResource(R.drawable.selected_circle);
			} else {
				circleImage.setBackgroundResource(R.drawable.unselected_circle);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(DeviceUtil.getDensityPixels(5), 0,
					DeviceUtil.getDensityPixels(5), 0);
			circleImage.setLayoutParams(layoutParams);
			circleLinearLayout.addView(circleImage);
		}

		userList = new HashMap<String, List<WalletCard>>();

		Button accessAccountButton = (Button) mainLayout.findViewById(R.id.access_account_button);
		accessAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags are written before showAppropriateScreen runs, so they are already
				// stored when it picks the next screen.
				Storage.setFlagWithValue("KEY_SHOULD_LISTEN_FOR_INACTIVITY_TIME", true);
				Storage.setFlag("SECOND_TUTORIAL");
				Manager.showDefaultStatusBar();
				Manager.showAppropriateScreen();
			}
		});

		Manager.setMainLayout(mainLayout, null);
	}

	/**
	 * Public and static, so the lists can be filled without building the screen. Each call
	 * replaces both lists with new ones, in the order congratulation, account, cards, loyalty.
	 */
	public static void prepareTutorialTexts() {

		tutorialSignStrings = new ArrayList<String>();
		tutorialSignStrings.add(Manager.getText(R.string.sign_congrat_body)); // congratulation
																				// text
		tutorialSignStrings.add(Manager.getText(R.string.sign_account_body)); // account
																				// text
		tutorialSignStrings.add(Manager.getText(R.string.sign_cards_body)); // cards
																			// text
		tutorialSignStrings.add(Manager.getText(R.string.sign_loyalty_body)); // loyalty
																				// text

		tutorialSignHeaderStrings = new ArrayList<String>();
		tutorialSignHeaderStrings.add(Manager.getText(R.string.sign_congrat_header)); // congratulation
																						// text
		tutorialSignHeaderStrings.add(Manager.getText(R.string.sign_account_header)); // account
																						// text
		tutorialSignHeaderStrings.add(Manager.getText(R.string.sign_cards_header)); // cards
																					// text
		tutorialSignHeaderStrings.add(Manager.getText(R.string.sign_loyalty_header)); // loyalty
																						// text

	}

	@Override
	public void back() {
		// Back leads to the connect screen chosen with false, passing 2 as the second argument of
		// startScreen.
		Manager.startScreen(Manager.getConnectScreenBasedOnAuthentication(false), 2);
	}

	/*
	 * GETTERS / SETTERS
	 */

	public static boolean isShowFirstPage() {
		return showFirstPage;
	}

	public static void setShowFirstPage(boolean showFirstPage) {
		SigningScreen.showFirstPage = showFirstPage;
	}

	public static ArrayList<String> getTutorialSignHeaderStrings() {
		return tutorialSignHeaderStrings;
	}

	public static void setTutorialSignHeaderStrings(ArrayList<String> tutorialSignHeaderStrings) {
		SigningScreen.tutorialSignHeaderStrings = tutorialSignHeaderStrings;
	}

	public static ArrayList<String> getTutorialSignStrings() {
		return tutorialSignStrings;
	}

	public static void setTutorialSignStrings(ArrayList<String> tutorialSignStrings) {
		SigningScreen.tutorialSignStrings = tutorialSignStrings;
	}

}
