/*
 * Acts as the activity registered with Manager, hosting the screens Manager starts and tying them
 * to NFC, the navigation drawer, the action bar, three tabs and an inactivity session check.
 * onCreate initialises the payment library when needed, asks Android to make RalvavioHceService
 * the default payment service, restores cached configuration, starts SplashScreen and routes the
 * launch intent through handleIntent, which onNewIntent reuses for later tag and firstTap intents.
 * State is shared through Storage flags such as NO_NFC, IN_CONTACTLESS_FLOW and REGISTERED, and
 * through static fields. Touches and resumes go through isSessionValid, which may open the
 * contactless screen or start a BankID identify request whose screen reports back through
 * onAuthSuccess or onAuthFail. onResume and onPause pair NFC foreground dispatch, while onResume
 * and onStop pair the connectivity receiver.
 */
package com.ralvavio.hce;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sylatix.mcbp.api.McbpApi;
import com.ralvavio.hce.async_tasks.NdefReaderTask;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.AppGiftCard;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.communication.objects.RetrieveConfigurationResponseWs;
import com.ralvavio.hce.gcm.RalvavioHceService;
import com.ralvavio.hce.libs.HCELibrary;
import com.ralvavio.hce.screens.SplashScreen;
import com.ralvavio.hce.screens.giftCards.GiftCardsScreen;
import com.ralvavio.hce.screens.loyaltyCards.EditLoyaltyCardHelper;
import com.ralvavio.hce.screens.loyaltyCards.LoyaltyCardsScreen;
import com.ralvavio.hce.screens.other.RefreshSessionViaBankIdScreen;
import com.ralvavio.hce.screens.purchase.AccountScreen;
import com.ralvavio.hce.screens.purchase.EnterPin;
import com.ralvavio.hce.screens.purchase.MasterpassAccountScreen;
import com.ralvavio.hce.screens.purchase.MemberCardsScreen;
import com.ralvavio.hce.screens.purchase.PurchaseAccountScreen;
import com.ralvavio.hce.screens.purchase.PurchaseMemberScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.registration.ReadLicenseScreen;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.screens.settings.AddDeliveryAddressScreen;
import com.ralvavio.hce.screens.settings.ChangePin;
import com.ralvavio.hce.screens.settings.HelpScreen;
import com.ralvavio.hce.screens.settings.MyProfile;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.screens.transactions.TransactionsCardsScreen;
import com.ralvavio.hce.util.CardDatabaseHelper;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Configuration;
import com.ralvavio.hce.util.ConfirmDialogHelper;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.GetAllCardGraphics;
import com.ralvavio.hce.util.GetAllConfig;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.util.SwipeHelper;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.Keys;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, RefreshSessionViaBankIdScreen.Listener {

    /**
     * Storage flag name. Once set, NFC-only behaviour is skipped: the NFC prompt, foreground
     * dispatch in onResume and onPause, the change_pin drawer item, and sync in onStart.
     */
    public static String NO_NFC = "NO_NFC";
    /**
     * Storage flag name marking a contactless purchase in progress. onCreate and
     * onNavigationItemSelected clear it. While it is set, the tabs start purchase screens, the
     * home button returns to PurchaseScreen instead of closing checkout, and isSessionValid does
     * not redirect to the contactless screen.
     */
    public static String IN_CONTACTLESS_FLOW = "InContactlessFlow";
    /**
     * Set by onNavigationItemSelected for the items that need a live session. When the inactivity
     * window has run out, isSessionValid shows the session-expired dialog only if this is true.
     */
    public static boolean isSessionRequired = false;
    /**
     * MIME type matched both by handleIntent for NDEF intents and by the foreground dispatch
     * filter, so plain-text NDEF records are what reach NdefReaderTask through the NDEF path.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    private static String TAG = MainActivity.class.getSimpleName();
    public static final float BIG_SCALE = .81f;
    public static final int LOOPS = 1000;
    public static int DIALOG_MARGIN_TOP = 250;
    public static int PAGES = 5;
    /**
     * Inactivity limit in minutes. isSessionValid compares it with the whole minutes elapsed since
     * the stored last click.
     */
    private static int SESSION_TIME = 15;
    /**
     * Compared with the skinning_no_payment_history string resource. A match makes
     * skinningStartOfApplication invalidate the options menu.
     */
    private static String NO_PAYMENT_HISTORY = "true";
    /**
     * Compared with the skinning_no_menu_icon string resource. A match hides the menu icon holder
     * after a one-second delay.
     */
    private static String NO_MENU_ICON = "true";
    /**
     * True while a session check has run and has not yet been settled. During that time
     * dispatchTouchEvent lets touches through without rechecking and onResume skips its check.
     * resetClickTime and some branches of isSessionValid set it back to false.
     */
    private static boolean isSessionChecked = false;
    /**
     * When true at expiry on resume, isSessionValid also resets the purchase through Manager.
     * onStart skips its card refresh while it is set.
     */
    public static boolean isMasterpassStarted = false;
    /**
     * Cleared in onActivityResult by any result for BANKID_RESULT_CODE, including a cancel.
     */
    public static boolean isBankIdInProgress = false;
    /**
     * While true, onStart skips fetching cards from the server.
     */
    public static boolean isCreditBeingSigned = false;
    /**
     * Millisecond timestamp mirrored from the KEY_LAST_TIME_CLICK storage entry. isSessionValid
     * reloads it from storage before each comparison, so the stored value is the one that counts.
     */
    private long lastClickTime;
    public ViewPager pager;

    /**
     * Progress dialog shown during BankID verification. dismissLoadingDialog checks it for null
     * and visibility before closing it.
     */
    private ProgressDialog dialog;
    private SwipeRefreshLayout srlMain;
    /**
     * Assigned only in onCreate when NO_NFC is unset, so it stays null on devices flagged without
     * NFC or HCE. onResume and onPause use it only when NO_NFC is unset.
     */
    private NfcAdapter mNfcAdapter;
    /**
     * Options menu kept from onCreateOptionsMenu so that hideAllMenuItems and the screens can
     * change item visibility later. It is null until the menu is first created.
     */
    private Menu menu = null;
    /**
     * Drawer toggle created in setNavigationDrawer. hideMenu and showMenu dereference it, so they
     * must not run before onCreate has built the drawer.
     */
    private ActionBarDrawerToggle toggle = null;
    /**
     * Holds the available memory in bytes at creation. onDestroy divides it by total memory for
     * its log line.
     */
    private double memoryUsedOnStartUp = 0;
    /**
     * Created in onCreate, registered in onResume and unregistered in onStop.
     */
    private BroadcastReceiver networkChangedReceiver;
    private IntentFilter networkChangedIntentFilter;
    /**
     * Header row height in pixels from the first measurement. Zero means nothing has been measured
     * yet, which makes the next call compute it.
     */
    private int navViewMenuHeaderCellHeight = 0;

    /**
     * called first time when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i(TAG, "MainActivity is created");

        setContentView(R.layout.activity_main);

        // McbpApi reports whether the payment library is ready. If it is not, the library is
        // initialised below with null arguments before any card work starts.
        boolean initialized = McbpApi.isInitialized();
        Log.i(TAG, "Is isInitialized : " + initialized);

        // Samples available memory now so that onDestroy can log it against the memory available
        // at shutdown.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double availableMemory = mi.availMem;
        memoryUsedOnStartUp = availableMemory;

        // Registered before anything that calls Manager.getActivity(), such as the card graphics
        // loader, the NFC adapter lookup and the Play services check below.
        Manager.setActivity(this);

        setupSwipeLayout();

        // HCELibrary.mcbpInitialize runs only when the readiness check above returned false.
        if (initialized == false) {
            HCELibrary.mcbpInitialize(null, null);
        }

        // Registered users start a card fetch from the server straight away. onStart may issue
        // another fetch in the same launch.
        if(Storage.getFlag("REGISTERED")){
            CardUtil.getCardsFromServer(null, false, null, false);
        }


        // Builds the toolbar and the drawer toggle that hideMenu, showMenu and setActionBarIcon
        // depend on, so it must come before them.
        setNavigationDrawer();
        // A contactless flow left over from an earlier run is cleared, so the tabs and the home
        // button start out in normal mode.
        Storage.clearFlag(IN_CONTACTLESS_FLOW);

        Manager.applyPaddingForAppBar(true);
        //Start HCE
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            // When the device supports host card emulation, checks whether RalvavioHceService is
            // the default handler for the payment category. If it is not, the system dialog asking
            // the user to make it the default is launched. The check repeats on every creation, so
            // declining brings the dialog back on the next launch.
            CardEmulation cardEmulationManager =
                    CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(this));
            ComponentName paymentServiceComponent =
                    new ComponentName(getApplicationContext(), RalvavioHceService.class);
            if (!cardEmulationManager.isDefaultServiceForCategory(paymentServiceComponent,
                    CardEmulation.CATEGORY_PAYMENT)) {
                Intent intent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
                intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
                intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, paymentServiceComponent);
                startActivity(intent);

                Log.i(TAG, "onCreate: Requested Android to make this the default payment app");
            } else {
                Log.i(TAG, "onCreate: This is the default NFC payment app");
            }

        } else {
            // Devices without host card emulation are marked NO_NFC in storage. This also skips
            // the NFC adapter lookup below and hides the NFC-only drawer item.
            Storage.setFlag(NO_NFC);
        }

        // The wallet version string from resources is stored as the wallet ID in Configuration.
        Configuration.walletID = (Manager.getText(R.string.WALLET_VERSION));

        // SplashScreen is started first. handleIntent below may replace it with PurchaseScreen for
        // a firstTap intent.
        Manager.startScreen(new SplashScreen());
        RetrieveConfigurationResponseWs retrieveConfigurationResponseWs = new RetrieveConfigurationResponseWs();
        // Restore the configuration flags stored from the last server response.
        retrieveConfigurationResponseWs.setDisplayOptIn(Storage.getFlag("DISPLAY_OPT_IN"));
        retrieveConfigurationResponseWs.setHideCardBrandLogoOnProvisionedCards(Storage.getFlag("HIDE_CARD_BRAND_LOGO_ON_PROVISIONED_CARDS"));
        retrieveConfigurationResponseWs.setShowCardBrandLogoOnCards(Storage.getFlag("SHOW_CARD_BRAND_LOGO_ON_CARDS"));
        // Publishes the cached flags globally, so other code can read them before any new server
        // response arrives.
        Configuration.retrieveConfigurationResponseWs = retrieveConfigurationResponseWs;
        // Load the card graphics stored in the local database.
        Configuration.cardGraphicList = new CardDatabaseHelper(Manager.getActivity()).getAllCardGraphics();

        // The adapter lookup is skipped when the HCE check above has already set NO_NFC.
        if (!Storage.getFlag(NO_NFC)) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(Manager.getActivity());
            // A missing adapter is remembered in storage as NO_NFC, so later launches skip this
            // lookup and the NFC-only steps.
            if (mNfcAdapter == null) {
                Storage.setFlag(NO_NFC);
                Log.i(TAG, "This device does not support NFC");
            } else if (!mNfcAdapter.isEnabled()) {
                // NFC is present but switched off. A dialog offers to open the system NFC
                // settings, and its cancel button only dismisses it.
                Log.i(TAG, "NFC is disabled.");
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.hce_nfc_not_enabled)
                        .setPositiveButton(R.string.connect_no_bank_id_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(R.string.shipping_addresses_edit_options_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                // The dialog is final so the dismiss listener can refer to it and remove it from
                // the open-alerts list. This keeps the list limited to alerts that are still
                // showing.
                final AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (UserUtil.getOpenAlerts().contains(dialog)) {
                            UserUtil.getOpenAlerts().remove(dialog);
                        }
                    }
                });
                dialog.show();
                // Keep track of this dialog while it is open.
                UserUtil.getOpenAlerts().add(dialog);
            } else {
                Log.i(TAG, "NFC is enabled");
            }
        }

        // The launch intent goes through the same routing as the later intents delivered to
        // onNewIntent.
        handleIntent(getIntent());

        // When Play services are missing or outdated and the user can fix the problem, the library
        // shows its own error dialog. Other failures are not handled here.
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(Manager.getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.showErrorDialogFragment(resultCode, Manager.getActivity(),
                        9000);
            }
        }

        // Hides the change-PIN drawer item on devices flagged NO_NFC.
        if (Storage.getFlag(NO_NFC)) {
            hideNfCUsedMenuItems();
        }

        // A skinning failure only prints a stack trace and cannot abort creation.
        try {
            skinningStartOfApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupTabs();
        Manager.getInflater();
        // Restores the last-click timestamp saved by resetClickTime, so inactivity is measured
        // across restarts.
        lastClickTime = Storage.getLong("KEY_LAST_TIME_CLICK");
        // Only builds the receiver and its filter. Registration waits for onResume.
        createNetworkChangedReceiver();
    }

    private void setupSwipeLayout() {
        srlMain = (SwipeRefreshLayout) findViewById(R.id.srlMain);
        SwipeHelper.setupSRL(srlMain, false);
    }

    /**
     * Lets screens start or stop the pull-to-refresh spinner on the main swipe layout.
     */
    public void setRefreshing(boolean isRefreshing) {
        srlMain.setRefreshing(isRefreshing);
    }

    /**
     * The receiver shows the missing-internet banner when neither Wi-Fi nor mobile data is
     * connected, and hides it otherwise.
     */
    private void createNetworkChangedReceiver() {
        networkChangedIntentFilter = new IntentFilter();
        networkChangedIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangedReceiver = new BroadcastReceiver() {

            // Looked up once, when the receiver is built in onCreate after setContentView, so the
            // banner view already exists.
            final View missingInternetContainer
                    = findViewById(R.id.ll_missing_internet_tv_container);

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A null mobile NetworkInfo, as on devices without mobile data, counts as not
                // connected.
                if (!wifi.isConnected() && (mobile == null || !mobile.isConnected())) {
                    missingInternetContainer.setVisibility(View.VISIBLE);
                } else {
                    missingInternetContainer.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Picks the back arrow when closeNavigation is false and the clear icon when it is true, tints
     * it with actionbarIconColor, and installs it as the home indicator. A failure to install it
     * only prints a stack trace.
     */
    public void setActionBarIcon(boolean closeNavigation) {
        Drawable upArrow;
        // Enables vector drawables from resources before the compat icons are loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (!closeNavigation) {
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        } else {
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_clear_material);
        }

        upArrow.setColorFilter(getResources().getColor(R.color.actionbarIconColor), PorterDuff.Mode.SRC_ATOP);
        try {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Removes every fragment held by the support fragment manager in one transaction, not only the
     * fragments of the card pager. This happens only when the pager view is present in the layout,
     * and the pager field is cleared either way.
     */
    public void clearUpCardSwipePager(){
        pager = (ViewPager) findViewById(R.id.myviewpager);
        if (pager !=null){
            try{
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if(fragments !=null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    for (Fragment f : fragments) {
                        if (ft != null && f != null) {
                            ft.remove(f);
                        }
                    }
                    // Allows the commit even after the activity state has been saved, where a
                    // plain commit would throw.
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pager = null;
    }

    /**
     * Routes an intent by its action. firstTap starts an HCE purchase, NDEF and tech discovery
     * hand an Ndef tag to NdefReaderTask, view and main intents are ignored, and any other action
     * goes to the current screen's nfcTagAction.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "Got this action: " + action);
        // A firstTap intent carries amount and currency as Integer extras and the card id as a
        // String. It sets the purchase state to NFC_STARTING, records the amount and currency, and
        // marks the purchase type HCE_NFC.
        if (action != null && action.equals("firstTap")) {
            PurchaseUtil.state = PurchaseUtil.NFC_STARTING;
            Integer amount = (Integer) intent.getExtras().get("amount");
            Integer currency = (Integer) intent.getExtras().get("currency");
            String currentDigitizedCardId = (String) intent.getExtras().get("current_card_used");
            // The currency is passed as a string, e.g. an Integer 752 becomes "752". The second
            // argument is an empty string.
            PurchaseUtil.startPurchase(amount, "", "" + currency);
            PurchaseUtil.setPurchaseType(PurchaseUtil.HCE_NFC);

            Log.i(TAG, "Got this information on the HCE purchase: " + amount + " currenecy: " + currency + " card: " + currentDigitizedCardId);
            Log.i(TAG, "Current class is: " + String.valueOf(Manager.getCurrentScreen().getClass()));
            // An open PurchaseScreen is refreshed in place, an open EnterPin is left alone so PIN
            // entry is not interrupted, and any other screen is replaced by a new PurchaseScreen.
            if (Manager.getCurrentScreen().getClass() == PurchaseScreen.class) {
                PurchaseScreen purchaseScreen = (PurchaseScreen) Manager.getCurrentScreen();
                purchaseScreen.updateScreen();
            } else if (Manager.getCurrentScreen().getClass() == EnterPin.class) {
                Log.i(TAG, "Enter pin screen is active, don't do anything");
            } else {
                Manager.startScreen(new PurchaseScreen());

            }

        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            String type = intent.getType();
            Log.i(TAG, "Got this type: " + type);

            // Only text/plain NDEF payloads are read. Other types are logged and dropped.
            if (MIME_TEXT_PLAIN.equals(type)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                new NdefReaderTask().execute(tag);

            } else {
                Log.d(TAG, "Wrong mime type: " + type);
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

            // In case we would still use the Tech Discovered Intent
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The tag is read only if its tech list contains the Ndef class name. For example, a
            // list of NfcA then Ndef matches on the second entry, starts one reader task and stops
            // looping.
            String[] techList = tag.getTechList();
            String searchedTech = Ndef.class.getName();

            for (String tech : techList) {
                if (searchedTech.equals(tech)) {
                    Log.i(TAG, "Got this tag: " + tag);
                    new NdefReaderTask().execute(tag);
                    break;
                }
            }
        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) {
            // View and launcher intents need no handling here.

        } else {
            // Any other action is treated as a tag event for the current screen. When no screen
            // has been started, nothing happens beyond the log line.
            Log.i(TAG, "We discovered something else, not supported (probably for demo purposes. go ahead and shoot a nfc discovered action) " + action);

            if (Manager.getCurrentScreen() != null) {
                Log.i(TAG, "Current screen is: " + Manager.getCurrentScreen().getClass().getSimpleName());

                Manager.getCurrentScreen().nfcTagAction();

            } else {
                Log.i(TAG, "No screen is started, what to do");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code BANKID_ADD_CARD is handled only on RESULT_OK. The add-card screen resumes if it is
        // still in front; otherwise the payment cards list opens.
        if (requestCode == Keys.BANKID_ADD_CARD
                && resultCode == RESULT_OK) {
            if (Manager.getCurrentScreen().getClass() == AddCardScreen.class) {
                Manager.getCurrentScreen().resume();
            } else {
                Log.i(TAG, "Addcard screen was not in focus, start mycards");
                Manager.startScreen(new PaymentCardsScreen());
            }
        }
        // Any result for request code BANKID_RESULT_CODE, including cancel, ends the BankID in-progress state.
        if (requestCode == Keys.BANKID_RESULT_CODE) {
            isBankIdInProgress = false;
        }
    }

    /**
     * Sets up views/listeners for the actual drawer.
     */
    private void setNavigationDrawer() {
        // setSupportActionBar must run before the getSupportActionBar calls below.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout layout = (AppBarLayout) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }
        // The toggle subclass remembers the last slide offset. A rise, e.g. from 0.2 to 0.35,
        // means the drawer is opening, which hides the soft keyboard of the focused view.
        toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.empty, R.string.empty) {
            private float last = 0;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                boolean opening = slideOffset > last;
                boolean closing = slideOffset < last;
                if (opening) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                last = slideOffset;
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawer.setDrawerListener(toggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // syncState matches the indicator to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item taps go to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Shrinks each section header of the drawer menu by a third of its height and paints it with
     * menu_header_background. The first measured header sets the cached height, e.g. 96 px becomes
     * 96 - 32 = 64 px, and later calls reuse 64 instead of shrinking again. Header rows are
     * recognised as AppCompatTextView children of the menu's first child view.
     */
    private void setNavMenuHeadersBackground() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        for (int i = 0; i < navigationMenuView.getChildCount(); i++) {
            if (navigationMenuView.getChildAt(i) instanceof AppCompatTextView) {
                AppCompatTextView headerTextView =
                        (AppCompatTextView) navigationMenuView.getChildAt(i);
                // Make each headers' height smaller
                ViewGroup.LayoutParams params = headerTextView.getLayoutParams();
                if (navViewMenuHeaderCellHeight == 0) {
                    params.height = headerTextView.getHeight() - (headerTextView.getHeight() / 3);
                    navViewMenuHeaderCellHeight = params.height;
                } else {
                    params.height = navViewMenuHeaderCellHeight;
                }
                headerTextView.setLayoutParams(params);
                headerTextView.setBackgroundResource(R.color.menu_header_background);
            }
        }
    }

    /**
     * Reapplies the header styling on each focus gain or loss. The cached height keeps repeated
     * calls from shrinking the headers further.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setNavMenuHeadersBackground();
    }

    /**
     * Applies skinning driven by resources. When skinning_no_menu_icon reads "true", the menu icon
     * holder is hidden after a one-second delay. When skinning_no_payment_history reads "true",
     * the options menu is rebuilt. Runs from both onCreate and onResume.
     */
    public void skinningStartOfApplication() {
        if (getResources().getText(R.string.skinning_no_menu_icon).equals(NO_MENU_ICON)) {
            Log.i(TAG, "Hiding menu icon");
            //Waiting for the view to be created.
            new WaitForMenuToLoadOperation().execute("");
        } else {
            Log.i(TAG, "Not hiding menu icon");
        }
        if (getResources().getText(R.string.skinning_no_payment_history).equals(NO_PAYMENT_HISTORY)) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Opens the contactless screen and closes any open drawer.
     */
    public void OnHcePayButtonClick(View view) {
        Manager.showContactLessScreen();
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
    }

    /**
     * Locked closed, the drawer cannot be swiped open. unLockDrawerLayout reverses this.
     */
    public void lockDrawerLayout() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unLockDrawerLayout() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does the default back
     * handling run.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored, the listed action items are hidden, and then the current screen's
        // prepareMenu turns on the items it needs, so those items start hidden for each screen.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        hideAllMenuItems();
        if (Manager.getCurrentScreen() != null) {
            Manager.getCurrentScreen().prepareMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides the seven action items that screens may show, skipping any id the menu lacks. It goes
     * through the activity registered with Manager and does nothing before that activity's menu
     * exists.
     */
    public void hideAllMenuItems() {
        if (Manager.getActivity() != null && Manager.getActivity().getMenu() != null) {
            if (Manager.getActivity().getMenu().findItem(R.id.reset) != null) {
                Manager.getActivity().getMenu().findItem(R.id.reset).setVisible(false);
            }
            if (Manager.getActivity().getMenu().findItem(R.id.delete) != null) {
                Manager.getActivity().getMenu().findItem(R.id.delete).setVisible(false);
            }
            if (Manager.getActivity().getMenu().findItem(R.id.preferred) != null) {
                Manager.getActivity().getMenu().findItem(R.id.preferred).setVisible(false);
            }
            if (Manager.getActivity().getMenu().findItem(R.id.gift_card_delete) != null) {
                Manager.getActivity().getMenu().findItem(R.id.gift_card_delete).setVisible(false);
            }
            if (Manager.getActivity().getMenu().findItem(R.id.loyalty_card_delete) != null) {
                Manager.getActivity().getMenu().findItem(R.id.loyalty_card_delete).setVisible(false);
            }
            if (Manager.getActivity().getMenu().findItem(R.id.loyalty_card_edit) != null) {
                Manager.getActivity().getMenu().findItem(R.id.loyalty_card_edit).setVisible(false);
            }
            if (Manager.getActivity().getMenu().findItem(R.id.menu_overflow) != null) {
                Manager.getActivity().getMenu().findItem(R.id.menu_overflow).setVisible(false);
            }
        }
    }


    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * A failure such as a missing action bar only prints a stack trace. showActionBar behaves the
     * same way.
     */
    public void hideActionBar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showActionBar() {
        try {
            getSupportActionBar().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and later, a null color sets the status bar to colorPrimaryDark and any non-null
     * color makes it transparent. On Marshmallow and later, the main view also requests dark
     * status bar icons, and this call replaces that view's other system UI flags.
     */
    public void setStatusBarColor(Integer color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (color == null) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        View mainView = this.findViewById(R.id.main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mainView != null) {
            mainView.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * When the KEY_SHOULD_LISTEN_FOR_INACTIVITY_TIME flag is set, each finger-down first passes
     * the session check. If the check fails, false is returned without calling super, so that
     * touch never reaches the views. Other event types always go to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && Storage.getFlag("KEY_SHOULD_LISTEN_FOR_INACTIVITY_TIME")) {
            // A check that is already pending lets the touch through without recomputing.
            if (isSessionChecked || isSessionValid(false)) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the whole minutes since the stored last click with SESSION_TIME. Within the limit,
     * the click time is refreshed and the session stays valid. At or past the limit, the gift and
     * loyalty lists are marked for refresh and one of three paths runs. On resume, for a
     * registered NFC user past the second tutorial and outside a contactless flow, the contactless
     * screen opens. Otherwise, if a session is required, the expiry dialog opens. Otherwise the
     * session counts as valid.
     */
    private boolean isSessionValid(boolean onResume) {
        isSessionChecked = true;
        boolean isSessionStillValid;
        final long currentClickTime = System.currentTimeMillis();
        lastClickTime = Storage.getLong("KEY_LAST_TIME_CLICK");
        // toMinutes truncates. For example, 14 min 59 s counts as 14 and passes, while 15 min 0 s
        // counts as 15 and expires.
        long inactivityTime = TimeUnit.MILLISECONDS.toMinutes(currentClickTime - lastClickTime);
        if (inactivityTime >= SESSION_TIME) {
            GiftCardsScreen.isRefreshNeeded = true;
            LoyaltyCardsScreen.isRefreshCardsNeeded = true;
            if (!Storage.getFlag(NO_NFC) && onResume && !Storage.getFlag(IN_CONTACTLESS_FLOW) && Storage.getFlag("REGISTERED") && Storage.getFlag("SECOND_TUTORIAL")) {
                Manager.showContactLessScreen();
                if (isMasterpassStarted) {
                    Manager.resetPurchase();
                }
                isSessionChecked = false;
                // isSessionChecked is cleared so the next touch runs the check again. The stored
                // click time is not refreshed in this branch.
                isSessionStillValid = false;
            } else if (isSessionRequired) {
                // isSessionChecked stays true here. Touches therefore pass through and onResume
                // skips its check until onAuthSuccess resets the click time.
                isSessionStillValid = false;
                showSessionExpirationInfo();
                Log.d(TAG, "Opening BankID");
            } else {
                // The stored time is not refreshed here either, so later checks keep finding the
                // limit passed until resetClickTime runs.
                isSessionChecked = false;
                isSessionStillValid = true;
            }
        } else {
            resetClickTime(currentClickTime);
            isSessionStillValid = true;
        }
        return isSessionStillValid;
    }

    /**
     * Stores the given time as the last click and clears isSessionChecked, which starts a new
     * inactivity window. It is static, so it can be called without an activity instance.
     */
    public static void resetClickTime(final long currentClickTime) {
        Storage.putLong("KEY_LAST_TIME_CLICK", currentClickTime);
        Log.d("TAG", "Resetting time");
        isSessionChecked = false;
    }

    /**
     * The dialog cannot be cancelled, so its button is the way out. The button clears any earlier
     * BankID error, shows the progress dialog and starts the identify request.
     */
    private void showSessionExpirationInfo() {
        final Dialog dialog = new Dialog(Manager.getActivity());
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.session_expired_popup);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_session_expired);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Manager.hideBankIdVerificationError();
                showProgressDialog();
                showBankIdAndVerify();
            }
        });
        dialog.show();
    }

    /**
     * Returns true for every item handled here and passes unknown ids to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        boolean returnValue = true;

        int id = item.getItemId();

        Log.i(TAG, "Option selected id: " + id);

        if (id == R.id.reset) {
            Log.i(TAG, "Reset got pressed");
            UserUtil.logOut();

        } else if (id == R.id.delete) {
            // Delete and preferred act only when the current screen is AddDeliveryAddressScreen.
            // On any other screen they are consumed with no effect.
            Log.i(TAG, "Delete got pressed");
            if (Manager.getCurrentScreen().getClass() == AddDeliveryAddressScreen.class) {
                AddDeliveryAddressScreen addDeliveryAddressScreen = (AddDeliveryAddressScreen) Manager.getCurrentScreen();
                addDeliveryAddressScreen.removeDeliveryAddress();
            }
        } else if (id == R.id.preferred) {
            Log.i(TAG, "Preferred got pressed");
            if (Manager.getCurrentScreen().getClass() == AddDeliveryAddressScreen.class) {
                AddDeliveryAddressScreen addDeliveryAddressScreen = (AddDeliveryAddressScreen) Manager.getCurrentScreen();
                addDeliveryAddressScreen.setAsDefault();
            }
        } else if (id == android.R.id.home) {
            // The home button has three meanings. A screen that hides the menu without close
            // navigation goes back. A screen that uses close navigation, shown with the clear
            // icon, leaves its flow. Any other screen opens the drawer.
            Log.i(TAG, "Back is pressed");
            if (Manager.getCurrentScreen().hideMenu() && !Manager.getCurrentScreen().isCloseNavigation()) {
                Manager.getCurrentScreen().back();
                Manager.hideVirtualKeyboard();
            } else if (Manager.getCurrentScreen().hideMenu() && Manager.getCurrentScreen().isCloseNavigation()) {
                // Detaches the card pager's adapter before leaving the flow.
                ViewPager viewPager = (ViewPager) findViewById(R.id.myviewpager);
                if (viewPager != null) {
                    viewPager.setAdapter(null);
                }
                Manager.updateTitle();
                Manager.hideVirtualKeyboard();

                // AddCardScreen handles its own back. Otherwise, a contactless flow returns to
                // PurchaseScreen, and any other flow closes checkout.
                if (Manager.getCurrentScreen() != null && Manager.getCurrentScreen().getClass() == AddCardScreen.class) {
                    Manager.getCurrentScreen().back();
                } else {
                    if (Storage.getFlag(IN_CONTACTLESS_FLOW)) {
                        Manager.startScreen(new PurchaseScreen(), 2);
                    } else {
                        Manager.closeCheckout();
                    }
                }
            } else {
                final DrawerLayout drawer =
                        (DrawerLayout) findViewById(R.id.drawer_layout);

                final int DRAWER_OPEN = GravityCompat.START;
                drawer.openDrawer(DRAWER_OPEN);
            }

        } else if (id == R.id.gift_card_delete) {
            // The gift and loyalty actions use the card that GiftCardsScreen or LoyaltyCardsScreen
            // stored as chosen in a static field. The delete actions hand that card to
            // ConfirmDialogHelper, and edit hands it to EditLoyaltyCardHelper.
            deleteGiftCard();
        } else if (id == R.id.loyalty_card_delete) {
            deteleLoyaltyCard();

        } else if (id == R.id.loyalty_card_edit) {
            AppLoyaltyCard choosenCard = LoyaltyCardsScreen.choosenCard;
            EditLoyaltyCardHelper helper = new EditLoyaltyCardHelper(choosenCard);
            helper.showDialog();

        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    private void deteleLoyaltyCard() {
        AppLoyaltyCard choosenCard = LoyaltyCardsScreen.choosenCard;
        ConfirmDialogHelper.showDialogForLoyaltyCards(choosenCard);
    }

    private void deleteGiftCard(){
        AppGiftCard choosenCard = GiftCardsScreen.choosenGiftCard;
        ConfirmDialogHelper.showDialogForGiftCards(choosenCard);
    }

    /**
     * Hides the change_pin drawer item. onCreate calls this when the device is flagged NO_NFC.
     */
    public void hideNfCUsedMenuItems() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.change_pin).setVisible(false);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any drawer choice ends contactless-flow mode.
        Storage.clearFlag(IN_CONTACTLESS_FLOW);
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.i(TAG, "Item got clicked: " + id + " myproflie id : " + R.id.my_profile);

        boolean selectMenuItem = true;
        // Session-protected items set isSessionRequired and run the check, which may open the
        // expiry dialog. The target screen is started whatever the check returns.
        if (id == R.id.my_payment_methods) {
            isSessionRequired = true;
            isSessionValid(false);
            showTabs();
            clearCurrentTabSelection();
            markAccountTabAsChosen();
            // Wallet category 2 opens the payment cards tab. Categories 0 and 1, and any other
            // value, open the account tab.
            switch (CardUtil.getWalletUserCategorized()) {
                case 0:
                    Manager.startScreen(new AccountScreen());
                    Manager.showAccountTab();
                    break;
                case 1:
                    Manager.showAccountTab();
                    Manager.startScreen(new AccountScreen());
                    break;
                case 2:
                    Manager.showPaymentCardTab();
                    Manager.startScreen(new PaymentCardsScreen());
                    break;
                default:
                    Manager.showAccountTab();
                    Manager.startScreen(new AccountScreen());
            }
        } else if ( (id == R.id.my_profile) && (Manager.getCurrentScreen().getClass() != MyProfile.class)) {
            // Guarded items act only when their screen is not already current. If it is, the tap
            // still checks the item and closes the drawer.
            isSessionRequired = true;
            hideTabs();
            isSessionValid(false);
            Manager.startScreen(new MyProfile());

        } else if ((id == R.id.terms_and_conditions) && (Manager.getCurrentScreen().getClass() != ReadLicenseScreen.class)) {
            isSessionRequired = false;
            hideTabs();
            Manager.startScreen(new ReadLicenseScreen(false));

        } else if ((id == R.id.change_pin) && (Manager.getCurrentScreen().getClass() != ChangePin.class)) {
            isSessionRequired = true;
            hideTabs();
            isSessionValid(false);
            Manager.startScreen(new ChangePin());

        } else if ((id == R.id.help) && (Manager.getCurrentScreen().getClass() != HelpScreen.class)) {
            isSessionRequired = false;
            hideTabs();
            Manager.startScreen(new HelpScreen());

        } else if ((id == R.id.transactions)) {
            isSessionRequired = true;
            hideTabs();
            isSessionValid(false);
            Manager.startScreen(new TransactionsCardsScreen());

        } else if ((id == R.id.help) && (Manager.getCurrentScreen().getClass() != HelpScreen.class)) {
            isSessionRequired = false;
            hideTabs();
            Manager.startScreen(new HelpScreen());
        } else if((id == R.id.gift_cards)) {
            isSessionRequired = true;
            isSessionValid(false);
            Manager.startScreen(new GiftCardsScreen());
        }
        else if ((id == R.id.loyalty_cards)){
            isSessionRequired = true;
            isSessionValid(false);
            Manager.startScreen(new LoyaltyCardsScreen());
        }
        // selectMenuItem is always true here, so every tap unchecks all items and then checks the
        // chosen one.
        if (selectMenuItem) {
            clearSelectedMenuItem();
            setMenuItemChecked(id);
        }

        final DrawerLayout drawer =
                (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer is closed after every selection, whether it was handled or not.
        final int DRAWER_OPEN = GravityCompat.START;
        drawer.closeDrawer(DRAWER_OPEN);

        return true;
    }

    /**
     * Starts the identify request off the UI thread, using the SIN held by Manager.
     */
    private void showBankIdAndVerify() {
        new IdentifyRequestOperation().execute(Manager.SIN);
    }

    public void hideTabs() {
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        tabContainer.setVisibility(View.GONE);
    }

    /**
     * A first back press, with repeat count 0, closes the open drawer or else hands back to the
     * current screen. Held repeats and other keys are ignored. The method returns false in every
     * case and never calls super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "-------------------------------------Got keyevent : " + keyCode + " Action: " + event.getAction());
        Manager.getCurrentScreen();
        // Check if the key event was the Back button

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            final DrawerLayout drawer =
                    (DrawerLayout) findViewById(R.id.drawer_layout);
            final int DRAWER_OPEN = GravityCompat.START;
            if (drawer.isDrawerOpen(DRAWER_OPEN)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                Manager.getCurrentScreen().back();
            }
        } else if ((keyCode == KeyEvent.KEYCODE_HOME) && (event.getRepeatCount() == 0)) {
            return false;
        }
        return false;
    }

    /**
     * Locks the drawer closed and replaces the hamburger icon with a back arrow, or with a clear
     * icon when isCloseNavigation is true. showMenu undoes this. Both need the toggle built by
     * setNavigationDrawer.
     */
    public void hideMenu(boolean isCloseNavigation) {
        Log.i(TAG, "Hiding menu");
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setHomeButtonEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Turning the drawer indicator off lets the custom up indicator from setActionBarIcon
        // show, and syncState then redraws it.
        toggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarIcon(isCloseNavigation);
        toggle.syncState();


    }


    public void showMenu() {
        Log.i(TAG, "Showing menu");
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeButtonEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        toggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();

    }

    /**
     * Registers the network receiver and runs the session check unless one is pending. With a
     * current screen, it calls PurchaseUtil.handlePayment and resumes that screen. It then marks
     * the app as in the foreground, reapplies skinning and enables NFC foreground dispatch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // An IllegalArgumentException from registration is swallowed, so resume continues.
            registerReceiver(networkChangedReceiver, networkChangedIntentFilter);
        } catch (java.lang.IllegalArgumentException e){
            // Registration failures are ignored.
        }

        // Passing true allows the expired-session path that sends the user to the contactless
        // screen.
        if (!isSessionChecked) {
            isSessionValid(true);
        }
        if (Manager.getCurrentScreen() != null) {
            Log.i(TAG, "This is the currentScreen: " + Manager.getCurrentScreen().toString());
            PurchaseUtil.handlePayment();
            Manager.getCurrentScreen().resume();
        }

        Manager.setIsInForeground(true);
        skinningStartOfApplication();
        // Foreground dispatch routes matching NDEF tags to this activity while it is in front.
        // onPause turns it off again.
        if (!Storage.getFlag(NO_NFC)) {
            MainActivity.setupForegroundDispatch(this, mNfcAdapter);
        }
    }

    @Override
    protected void onPause() {
        // Foreground dispatch is disabled before super.onPause, because NfcAdapter requires this
        // while the activity is still resumed.
        if (!Storage.getFlag(NO_NFC)) {
            MainActivity.stopForegroundDispatch(this, mNfcAdapter);
        }
        Manager.setIsInForeground(false);

        super.onPause();
    }

    /**
     * Receives intents delivered to the running instance, such as the single-top tag intents from
     * foreground dispatch, and routes them like the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * @param activity The activity that calls this
     * @param adapter  The NFC adapter to dispatch to
     */
    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        // Targets this activity's class with SINGLE_TOP, so a tag intent reaches the running
        // instance through onNewIntent instead of creating a new one.
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Log.i(TAG, "setupForegroundDispatch");
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        // Uses one filter for NDEF_DISCOVERED with text/plain data. The empty tech list adds no
        // tech matches.
        IntentFilter[] filters = new IntentFilter[1];
        String[][] techList = new String[][]{};

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type is a programming error, so it is rethrown unchecked.
            throw new RuntimeException("Check your mime type.");
        }

        // Precondition: adapter is non-null. onResume calls this only when NO_NFC is unset.
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    /**
     * @param activity The activity that calls this
     */
    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        // A null adapter is accepted here and simply does nothing.
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Marks a drawer item as checked. An id that is not in the menu is ignored.
     */
    public void setMenuItemChecked(final int menuItemID) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(menuItemID);
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Unchecks every item inside each top-level item's submenu, then the help item itself.
     * onNavigationItemSelected calls setMenuItemChecked afterwards to check the chosen item.
     */
    public void clearSelectedMenuItem() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            for (int j = 0; j < subMenu.size(); j++) {
                MenuItem subMenuItem = subMenu.getItem(j);
                subMenuItem.setChecked(false);
            }
        }
        menu.findItem(R.id.help).setChecked(false);
    }

    /**
     * Builds with getNotification, the pre-Jelly Bean call. buildJellyBean uses build(), which is
     * available from Jelly Bean on.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static Notification buildLegacy(Notification.Builder b) {
        return b.getNotification();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification buildJellyBean(Notification.Builder b) {
        return b.build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without NFC, Manager is told not to perform sync.
        if (Storage.getFlag(NO_NFC)) {
            Manager.setPerformSync(false);
        }

        // Clears the BankID-started marker each time the activity becomes visible.
        PurchaseUtil.setBankIDStartedThisSession(false);

        // Registered users not in the middle of a new sign-in fetch card graphics and
        // configuration in parallel, then refresh cards and register a push token when needed.
        // Everyone else only fetches configuration.
        if ((Storage.getFlag("REGISTERED"))
                && !Storage.getFlag("NEW_SIGN_IN_PROGRESS")) {

                Log.i(TAG, "Setting the CardUtilState to ready!");

            //Get all card graphics
            GetAllCardGraphics getAllCardGraphics = new GetAllCardGraphics();
            // THREAD_POOL_EXECUTOR lets both tasks run at the same time instead of queueing on the
            // default serial executor.
            getAllCardGraphics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            //Get all configuration from server
            GetAllConfig getAllConfig = new GetAllConfig();
            getAllConfig.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            // The card refresh is skipped while isMasterpassStarted or isCreditBeingSigned is set,
            // or when returning from RefreshSessionViaBankIdScreen.
            if (!isMasterpassStarted && !isCreditBeingSigned && !isReturnFromRefreshSession()){
                CardUtil.getCardsFromServer(null, false, null,false);
            }
            // The push token is registered on each start while the PUSH_TOKEN_SENT flag is unset.
            if(!Storage.getFlag("PUSH_TOKEN_SENT")){
                HCELibrary hceLibrary = new HCELibrary();
                hceLibrary.registerPushToken();
            }
        } else {
            GetAllConfig getAllConfig = new GetAllConfig();
            getAllConfig.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * True only when the current screen's class is exactly RefreshSessionViaBankIdScreen, so
     * subclasses do not match.
     */
    private boolean isReturnFromRefreshSession(){
        return Manager.getCurrentScreen().getClass() == RefreshSessionViaBankIdScreen.class;
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        Manager.resetPurchase();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Both ratios are fractions of total memory, not percentages. For example, with 1.5 GB
        // free of 3 GB now and 1.2 GB free at start, percentAvailable is 0.5, savedMemoryAvailible
        // is 0.4, and their sum of 0.9 is logged as well.
        double percentAvailable = (double) mi.availMem / (double) mi.totalMem;

        double savedMemoryAvailible = memoryUsedOnStartUp / (double) mi.totalMem;

        Log.i(TAG, "Memory values: " + String.valueOf(percentAvailable + savedMemoryAvailible) +
                " percent: " + String.valueOf(percentAvailable) + " saved: " + String.valueOf(savedMemoryAvailible));
        super.onDestroy();
    }


    /**
     * Recycles the bitmap of a BitmapDrawable background and detaches its callback, or clears any
     * other background. A ViewGroup whose local reference is still set after that step has its
     * children handled recursively and then removed. Any exception only prints a stack trace.
     */
    private void unbindDrawables(View view) {
        try {
            Log.i(TAG, "UNBINDING" + view);
            if (view.getBackground() != null && view.getBackground().getClass() == BitmapDrawable.class) {
                Log.i(TAG, view + "Is of the type BitmapDrawable");
                ((BitmapDrawable) view.getBackground()).getBitmap().recycle();
                view.getBackground().setCallback(null);
                view = null;
            } else if (view.getBackground() != null) {
                view.setBackground(null);
                view = null;
            }

            if (view instanceof ViewGroup) {
                Log.i(TAG, view + "Is of the type ViewGroup");

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        Log.i(TAG, "The application is stopping");

        try {
            // Pairs with the registration in onResume. An IllegalArgumentException for a receiver
            // that is not registered is ignored.
            unregisterReceiver(networkChangedReceiver);
        } catch (java.lang.IllegalArgumentException e){
            // The receiver may not be registered.
        }
        super.onStop();
    }

    //Tab layout Account/PaymentCard/MemberCard
    private TextView tabAccount;
    private TextView tabPaymentCard;
    private TextView tabMemberCard;
    /**
     * The tab last selected. It is set by tab taps and by the show*Tab methods.
     */
    private TAB currentTab;

    /**
     * Binds the three tabs, starting with Account selected. Each tap clears the other tabs,
     * highlights itself, records currentTab and picks a screen. In a contactless flow it picks the
     * purchase variant. When PurchaseUtil reports a purchase available it picks the checkout
     * variant. Otherwise it picks the plain list screen.
     */
    public void setupTabs() {
        tabAccount = (TextView) findViewById(R.id.tab_account);
        // The initial highlight changes only the text color. The selected background is applied on
        // taps.
        tabAccount.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
        currentTab = TAB.ACCOUNT;
        tabAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCurrentTabSelection();
                tabAccount.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
                tabAccount.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));
                currentTab = TAB.ACCOUNT;
                if(Storage.getFlag(IN_CONTACTLESS_FLOW)){
                    Manager.startScreen(new PurchaseAccountScreen());
                }else if(PurchaseUtil.isPurchaseAvailable()){
                    Manager.startScreen(new MasterpassAccountScreen());
                } else {
                    Manager.startScreen(new AccountScreen());
                }

            }
        });
        tabPaymentCard = (TextView)findViewById(R.id.tab_payment_card);
        tabPaymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCurrentTabSelection();
                tabPaymentCard.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
                tabPaymentCard.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));
                currentTab = TAB.PAYMENT_METHOD;
                if (Storage.getFlag(IN_CONTACTLESS_FLOW)) {
                    Manager.startScreen(new PurchaseScreen());
                } else if (PurchaseUtil.isPurchaseAvailable()) {
                    Manager.startScreen(new PurchaseScreen());
                } else {
                    Manager.startScreen(new PaymentCardsScreen());
                }
            }
        });
        tabMemberCard = (TextView)findViewById(R.id.tab_member_card);
        tabMemberCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCurrentTabSelection();
                tabMemberCard.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
                tabMemberCard.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));

                currentTab = TAB.MEMBER_CARD;
                if (Storage.getFlag(IN_CONTACTLESS_FLOW)) {
                    Manager.startScreen(new PurchaseMemberScreen());
                } else if (PurchaseUtil.isPurchaseAvailable()) {
                    Manager.startScreen(new PurchaseMemberScreen());
                } else {
                    // showMemberCardsTab repeats the highlight already applied above before the
                    // list screen starts.
                    showMemberCardsTab();
                    Manager.startScreen(new MemberCardsScreen());
                }
            }
        });
    }

    /**
     * Resets all three tabs to gray text with no background. Callers then highlight one of them.
     */
    private void clearCurrentTabSelection() {
        tabAccount.setBackground(null);
        tabPaymentCard.setBackground(null);
        tabMemberCard.setBackground(null);

        tabAccount.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.gray));
        tabPaymentCard.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.gray));
        tabMemberCard.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.gray));

    }

    /**
     * Highlights Account like showAccountTab does, but leaves currentTab unchanged.
     */
    private void markAccountTabAsChosen(){
        tabAccount.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
        tabAccount.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));
    }

    public void showTabs() {
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        tabContainer.setVisibility(View.VISIBLE);


    }

    enum TAB {
        ACCOUNT,
        PAYMENT_METHOD,
        MEMBER_CARD
    }
    /**
     * Highlights Account from outside the tab listeners. It calls setupTabs first if the tab views
     * are not bound yet.
     */
    public void showAccountTab(){
        if(tabAccount == null){
            setupTabs();
        }
        clearCurrentTabSelection();
        tabAccount.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
        tabAccount.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));
        currentTab = TAB.ACCOUNT;
    }

    public void showPaymentCardTab(){
        if(tabPaymentCard == null){
            setupTabs();
        }
        clearCurrentTabSelection();
        tabPaymentCard.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
        tabPaymentCard.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));
        currentTab = TAB.PAYMENT_METHOD;
    }

    public void showMemberCardsTab(){
        if(tabMemberCard == null){
            setupTabs();
        }
        clearCurrentTabSelection();
        tabMemberCard.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.darkTextColor));
        tabMemberCard.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.tab_selected_background));
        currentTab = TAB.MEMBER_CARD;
    }

    /**
     * Called by RefreshSessionViaBankIdScreen after a successful identification. Resetting the
     * click time starts a fresh inactivity window and clears isSessionChecked, which ends the
     * pending-check state.
     */
    @Override
    public void onAuthSuccess() {
        Manager.hideBankIdVerificationError();
        Manager.goBack(0);
        dismissLoadingDialog();
        resetClickTime(System.currentTimeMillis());
    }

    /**
     * On failure the error is shown and the click time is left as it is, so the next check finds
     * the session still expired.
     */
    @Override
    public void onAuthFail() {
        Manager.showBankIdVerificationError();
        Manager.goBack(0);
        dismissLoadingDialog();
    }

    /**
     * Shows an indeterminate progress dialog with the bank_id_verification message. The reference
     * is kept so dismissLoadingDialog can close it.
     */
    public void showProgressDialog() {
        this.dialog = ProgressDialog.show(Manager.getActivity(), "", Manager.getText(R.string.bank_id_verification), true);
    }

    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }



    /**
     * Sends the identify request for a SIN in the background. Then, on the UI thread, it either
     * opens RefreshSessionViaBankIdScreen with this activity as listener or reports the server's
     * error.
     */
    class IdentifyRequestOperation extends AsyncTask<String, Void, String> {

        ResponseIdentify response = null;
        String sin = null;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            sin = params[0];
            // Runs on a worker thread. The response is kept in a field for onPostExecute rather
            // than returned.
            response = Communication.identify(sin);
            Log.i(TAG, "Sending init login request");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null, non-empty reference is stored under BANKID_REFERENCE before the refresh
            // screen starts.
            if (response != null && (response.getReference() != null) && !(response.getReference().equals(""))) {
                Log.i(TAG, "Starting bankID");

                Storage.setKey("BANKID_REFERENCE", response.getReference());
                Manager.startScreen(new RefreshSessionViaBankIdScreen(sin, MainActivity.this));
            } else {
                // A missing response or a missing status code falls back to the message for status
                // code 0. The progress dialog is then closed and Manager picks the screen to show.
                Manager.showDialog(response != null && response.getStatusCodeFromServer() != null ? CommunicationHelper.getMessageFromStatusCode(response.getStatusCodeFromServer()) : CommunicationHelper.getMessageFromStatusCode(0));
                dismissLoadingDialog();
                Manager.showAppropriateScreen();
            }

        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands permission results to a new PermissionHelper.
        new PermissionHelper().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Sleeps one second on a worker thread, then on the UI thread shrinks the menu icon holder to
     * 20 dp and makes it invisible. INVISIBLE still takes up layout space, which is why the height
     * is reduced too.
     */
    private class WaitForMenuToLoadOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Hiding menu icon");
            RelativeLayout menuLogoHolder = (RelativeLayout) Manager.getActivity().findViewById(R.id.menu_icon_holder);
            if (menuLogoHolder != null) {
                menuLogoHolder.getLayoutParams().height = DeviceUtil.getDensityPixels(20);
                menuLogoHolder.setVisibility(View.INVISIBLE);
            } else {
                Log.i(TAG, "No menu_icon_holder");
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }


}
