/*
 * Shows the onboarding pager with page dots and a create-account button that leads into sign-up.
 * The static showFirstPage flag, shared by all instances, decides several things at once: whether
 * the action bar is hidden, whether an extra dot is added, which setMainLayout overload is used,
 * whether the button is visible, and whether back closes the activity or returns home. The
 * tutorial texts live in static lists that prepareTutorialTexts fills on each init and destroy
 * clears, so the getters return empty lists after destroy until init runs again.
 */
package com.ralvavio.hce.screens.registration;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.StartScreenPagerAdapter;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

import java.util.ArrayList;

public class StartScreen extends Screen {

	private static final String TAG = StartScreen.class.getSimpleName();
	/**
	 * Static and shared: the no-argument constructor sets it to true, and the boolean constructor
	 * and setShowFirstPage overwrite it for every instance.
	 */
	private static boolean showFirstPage;

	private RelativeLayout mainLayout;
	private static ArrayList<String> tutorialStrings;
	private static ArrayList<String> tutorialHeaderStrings;
	private static ArrayList<Integer> tutorialImages;

	public StartScreen() {
		showFirstPage = true;
	}

	public StartScreen(boolean showFirstPage) {
		setShowFirstPage(showFirstPage);
	}

	public void init() {
		if (isShowFirstPage()) {
			Manager.hideActionBar();
		}

		Manager.hideTabs();

		Manager.hideLoading();
		if (!DeviceUtil.isNotificationEnabled()) {
			Log.i(TAG, "Showing dialog for notifications");

			// The dialog only informs the user; the screen is still built below, and
			// continueToSignUp checks again when the button is pressed.
			Manager.showDialog(Manager.getText(R.string.onboarding_notifications_disabled));
		} else {
			Log.i(TAG, "Notifications are enabled for this app");

		}

		prepareTutorialTexts();

		Manager.changeStatusBarColorToBlack();

		mainLayout = (RelativeLayout) Manager.getInflater().inflate(R.layout.start_screen, null);

		// create pager adapter for view pager
		ViewPager viewPager = (ViewPager) mainLayout.findViewById(R.id.start_page_view_pager);
		PagerAdapter adapter = new StartScreenPagerAdapter(Manager.getActivity()
				.getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(((StartScreenPagerAdapter) adapter));

		LinearLayout circleLinearLayout = (LinearLayout) mainLayout
				.findViewById(R.id.start_page_circle_linear_layout);

		// Adds one dot for an extra page when the first page is shown and the skinning string is
		// not "true". For example, three texts plus 1 gives four dots; otherwise there are three.
		int paddingMultiplier = 0;
		if (StartScreen.isShowFirstPage()) {
			if (!Manager.getActivity().getResources()
					.getText(R.string.skinning_no_first_screen_tutorial).equals("true")) {
				paddingMultiplier = 1;
			}
		}

		ImageView circleImage;
		for (int i = 0; i < tutorialStrings.size() + paddingMultiplier; i++) {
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

		// When the first page is not shown, setMainLayout gets 3 as a second argument.
		if (showFirstPage) {
			Manager.setMainLayout(mainLayout);
		} else {
			Manager.setMainLayout(mainLayout, 3);
		}

		// The same skinning string that leaves out the extra dot also shows the top-left logo.
		if (Manager.getActivity().getResources()
				.getText(R.string.skinning_no_first_screen_tutorial).equals("true")) {
			ImageView backTopLogo = (ImageView) mainLayout
					.findViewById(R.id.start_page_image_view_top_left);
			backTopLogo.setVisibility(View.VISIBLE);
		}

		Button createAccountButton = ((Button) mainLayout.findViewById(R.id.create_account_button));

		createAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is stored on every press, before the notification check, so it is set
				// even when sign-up does not go ahead.
				Storage.setFlag("FIRST_TUTORIAL");
				continueToSignUp();
			}

		});

		// Outside the first-page flow the button is set to GONE, so it also takes up no space in
		// the layout.
		createAccountButton.setVisibility((showFirstPage) ? View.VISIBLE : View.GONE);
	}

	public static void prepareTutorialTexts() {

		tutorialStrings = new ArrayList<String>();

		tutorialStrings.add(Manager.getText(R.string.onboarding_wallet_body)); // 1st
		// page
		// text
		tutorialStrings.add(Manager.getText(R.string.onboarding_tapandpay_body)); // 2nd
		// page
		// text
		tutorialStrings.add(Manager.getText(R.string.onboarding_masterpass_body)); // 3rd
		// page
		// text

		tutorialHeaderStrings = new ArrayList<String>();

		tutorialHeaderStrings.add(Manager.getText(R.string.onboarding_wallet_header)); // 1st
																						// page
																						// header
																						// text
		tutorialHeaderStrings.add(Manager.getText(R.string.onboarding_tapandpay_header)); // 2nd
																							// page
																							// header
																							// text
		tutorialHeaderStrings.add(Manager.getText(R.string.onboarding_masterpass_header)); // 3rd
																							// page
																							// header
																							// text
	}

	public void back() {
		if (showFirstPage) {
			Manager.getActivity().finish();
		} else {
			Manager.goBackHome();
		}
	}

	/*
	 * GETTERS / SETTERS
	 */
	public static boolean isShowFirstPage() {
		return showFirstPage;
	}

	public static void setShowFirstPage(boolean showFirstPage) {
		StartScreen.showFirstPage = showFirstPage;
	}

	@Override
	public boolean hideMenu() {
		return true;
	}

	public static ArrayList<String> getTutorialStrings() {
		return tutorialStrings;
	}

	public static ArrayList<String> getTutorialHeaderStrings() {
		return tutorialHeaderStrings;
	}

	public static ArrayList<Integer> getTutorialImages() {
		return tutorialImages;
	}

	@Override
	public void destroy() {
		Log.i(TAG, "StartScreen destroy()");

		// Clearing the static lists empties them for anyone holding the same references; the next
		// init replaces them with new lists.
		if (tutorialImages != null) {
			tutorialImages.clear();
		}

		if (tutorialHeaderStrings != null) {
			tutorialHeaderStrings.clear();
		}

		if (tutorialStrings != null) {
			tutorialStrings.clear();
		}

		mainLayout.removeAllViews();
	}

	/**
	 * Moves on to the connect screen only when notifications are enabled. Otherwise it shows a
	 * dialog, using the rooted-device message instead of the notifications message when the device
	 * is rooted.
	 */
	private void continueToSignUp() {
		if (!DeviceUtil.isNotificationEnabled()) {
			if (!DeviceUtil.isRooted()) {
				Manager.showDialog(Manager.getText(R.string.onboarding_notifications_disabled));
			} else {
				Manager.showDialog(Manager.getText(R.string.error_message_rooted_device));
			}
		} else {
			Manager.startScreen(Manager.getConnectScreenBasedOnAuthentication(true));
		}
	}

}
