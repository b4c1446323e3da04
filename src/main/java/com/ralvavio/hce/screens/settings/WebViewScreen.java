/*
 * Shows a URL full screen in a WebView taken from the add-card layout, with the menu hidden and
 * close-style navigation. init loads the URL given to the constructor and then sets up the view.
 * Back goes to the screen stored before authentication when the previous screen was
 * AuthenticateScreen, and otherwise steps back with animation value 4.
 */
package com.ralvavio.hce.screens.settings;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.registration.AuthenticateScreen;
import com.ralvavio.hce.util.Manager;

public class WebViewScreen extends Screen {

    private static final String TAG = WebViewScreen.class.getSimpleName();
    private LayoutInflater inflater;
    private RelativeLayout mainLayout;
    /**
     * Set only by the String constructor. The no-arg constructor leaves it null, and init still
     * passes it to loadUrl.
     */
    private String startingUrl = null;

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public boolean isCloseNavigation() {
        return true;
    }

    public WebViewScreen() {
    }

    public WebViewScreen(String url) {
        startingUrl = url;
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.add_card_screen, null);
        Manager.setMainLayout(mainLayout);
        updateScreen(startingUrl);
    }

    private void updateScreen(String url) {
        WebView addCardUrlWebview = (WebView) mainLayout.findViewById(R.id.add_card_webview);
        // The URL is loaded before JavaScript, the client and the storage settings are applied
        // below.
        addCardUrlWebview.loadUrl(url);
        Log.i(TAG, "Loading the url: " + url);
        addCardUrlWebview.setVisibility(View.VISIBLE);

        addCardUrlWebview.getSettings().setJavaScriptEnabled(true);
        // Uses the same nested WebViewClient class as AddCardScreen.
        addCardUrlWebview.setWebViewClient(new AddCardScreen.RalvavioWebViewClient());
        addCardUrlWebview.getSettings().setUseWideViewPort(true);
        addCardUrlWebview.getSettings().setLoadWithOverviewMode(true);
        addCardUrlWebview.getSettings().setDefaultTextEncodingName("utf-8");

        addCardUrlWebview.requestFocus(View.FOCUS_DOWN);
        // History, form data and cache, including disk files because of the true, are cleared on
        // each call. Together with LOAD_NO_CACHE below, this makes the page load from the network
        // rather than from the cache.
        addCardUrlWebview.clearHistory();
        addCardUrlWebview.clearFormData();
        addCardUrlWebview.clearCache(true);
        addCardUrlWebview.getSettings().setDomStorageEnabled(true);
        addCardUrlWebview.getSettings().setDatabaseEnabled(true);

        // Only below KitKat is the database path set, built as /data/data/<package>/databases/.
        // From KitKat on, WebView manages that path itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = addCardUrlWebview.getContext().getPackageName() + "/databases/";
            addCardUrlWebview.getSettings().setDatabasePath("/data/data/" + databasePath);
        }

        addCardUrlWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Makes the WebView fill its RelativeLayout parent, overriding whatever size the layout
        // set.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addCardUrlWebview.setLayoutParams(layoutParams);
    }

    @Override
    public void resume() {
        // Only logs. The page stays as it was loaded.
        Log.i(TAG, "Resume called, reload page");
    }

    @Override public void back() {
        // The check needs the previous screen's exact class, so a subclass of AuthenticateScreen
        // takes the goBack path.
        if(Manager.getPreviousScreen()!=null && Manager.getPreviousScreen().getClass() == AuthenticateScreen.class){
            Manager.startScreen(Manager.getScreenBeforeAuthenticateScreen(), Integer.valueOf(4));
        }else {
            Manager.goBack(4);
        }
    }

    @Override
    public String title() {
        return Manager.getText(R.string.app_name);
    }

}
