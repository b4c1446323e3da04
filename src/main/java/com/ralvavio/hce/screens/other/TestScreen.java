/*
 * Inflates a test layout and opens the new-licence dialog for a fresh TestScreen instance. It also
 * holds NFC payment helpers: one checks whether this app's package owns a preferred activity for
 * the payment category, and the other asks the system to make MainActivity the default payment
 * service. An AsyncTask fetches the cookie-policy licence in the background and hides the loading
 * indicator when done.
 */
package com.ralvavio.hce.screens.other;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.DialogUtil;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;
import java.util.List;

public class TestScreen extends Screen {

	private static final String TAG = TestScreen.class.getSimpleName();
	private LayoutInflater inflater;
	private LinearLayout mainLayout;
	private ImageView card = null;

	@SuppressLint("InflateParams")
	@Override
	public void init() {
		inflater = Manager.getInflater();
		mainLayout = (LinearLayout) inflater.inflate(R.layout.test_screen,
				null);
		Manager.setMainLayout(mainLayout);
		
		DialogUtil.showNewLicenceDialog(new TestScreen());
		

	}
	
	boolean isMyLauncherDefault() {
	    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
	    filter.addCategory("payment");

	    List<IntentFilter> filters = new ArrayList<IntentFilter>();
	    filters.add(filter);

	    String myPackage = Manager.getActivity().getPackageName();
	    List<ComponentName> preferredActivities = new ArrayList<ComponentName>();

	    // Fills preferredActivities with the components the user has made preferred for the given
	    // filters; a null package name includes all packages.
	    Manager.getActivity().getPackageManager().getPreferredActivities(filters, preferredActivities, null);

	    for(ComponentName cn : preferredActivities) {
	        if(myPackage.equals(cn.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private void requestToBeDefaultPaymentMethod(){
		Intent intent = new Intent();

		intent.setAction("android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT");

		ComponentName lTestComponent = new ComponentName(
				Manager.getActivity(),
				com.ralvavio.hce.MainActivity.class);

		// component and category are the extras the NFC card emulation change-default action reads
		// to know which service and category to prompt for.
		intent.putExtra("component", lTestComponent);


		intent.putExtra("category", "payment");

		Manager.getActivity().startActivity(intent);
	}

	private class TestOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "Testing something");
			// The returned licence is discarded; only completion matters, and it triggers
			// hideLoading in onPostExecute.
			Communication
			.getLicense("COOKIE_POLICY");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "Done testing something");
			Manager.hideLoading();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
