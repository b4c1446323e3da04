/*
 * Holds the app's process-wide UI and session state in static fields and drives screen navigation
 * for the one MainActivity passed to setActivity. Almost every method reaches the activity, so
 * setActivity must run first. startScreen replaces the current Screen, records the screen to go
 * back to and then calls the new screen's init. When an animation is requested, runAnimation first
 * moves the old view into an overlay layer, and the screen's own setMainLayout call slides the new
 * view into the main container. The remaining helpers read resources, lazily load keys and
 * application info from Storage, show the loading overlay, toasts and dialogs, and set the action
 * bar; dialogs are not repeated while one with the same text is still showing, using the list from
 * UserUtil.getOpenAlerts.
 */
package com.ralvavio.hce.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.communication.objects.ResponseSync;
import com.ralvavio.hce.libs.HCELibrary;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.AccountScreen;
import com.ralvavio.hce.screens.purchase.MemberCardsScreen;
import com.ralvavio.hce.screens.purchase.PurchaseAccountScreen;
import com.ralvavio.hce.screens.purchase.PurchaseMemberScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.registration.AuthenticateScreen;
import com.ralvavio.hce.screens.registration.ConnectScreen;
import com.ralvavio.hce.screens.registration.ConnectScreenRedirect;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.vo.ApplicationInfo;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility class for moving between screens
 *
 */
@SuppressWarnings({"ALL", "deprecation"})
public class Manager {

    // Log tag, equal to the simple class name.
    private static final String TAG = Manager.class.getSimpleName();

    // Screen that goBack returns to; startScreen sets it only when the new screen's class differs
    // from the current one.
    private static Screen previousScreen;

    // Screen whose init was last run by startScreen; it is destroyed when replaced, right away
    // without an animation or at the end of the slide-out with one.
    private static Screen currentScreen;

    // Activity used for every view lookup, resource read, toast and dialog; null until setActivity
    // is called.
    private static MainActivity activity;

    // Context that getText falls back to, but only while activity is null.
    private static Context secondaryContext;

    // Passed as the appId when loadAppInfo builds the ApplicationInfo.
    public static final int APP_ID = 2;

    // Starts as null; no method of this class assigns it.
    public static String JSON_SERVER = null;

    public static String CUSTOM_APP_ID = "DEFAULT";

    // In-memory copy of the Storage key "km", loaded on first use by getKm; setKm replaces only
    // this copy.
    private static String masterKey;

    // In-memory copy of the Storage key "kd", handled like masterKey through getKd and setKd.
    private static String dataKey;

    private static HashMap<String, WalletCard> categorizedCards;

    // Public and cleared to null by smallReset.
    public static String SIN;

    // Decimal string of the stored user id, set by loadAppInfo or replaced by setPersonId; null
    // before either runs.
    private static String personId;

    // Built once by getAppInfo on first access unless setAppInfo supplies one first.
    private static ApplicationInfo appInfo;

    // Only stored and returned here; callers outside this class keep it up to date.
    private static boolean isInForeground = false;

    private static boolean pushPurchaseStarted = false;
    public static String AUTHENTICATE_SCREEN = "AUTHENTICATESCREEN";
    public static String PURCHASE_SCREEN = "PURCHASESCREEN";

    // Instance kept for getHceLibrary; setUpAfterRegistration and sendStoreToken create their own
    // HCELibrary rather than reading this one.
    private static HCELibrary hceLibrary;

    // Snapshot of previousScreen taken by setSecondaryPreviousScreen and used once by
    // goBackToSecondaryPreviousScreen, which then clears it.
    private static Screen secondaryPreviousScreen;

    // Defaults to true; only stored and returned here.
    private static boolean performSync = true;

    // Last sync response handed to latestSyncResponse; null until then.
    private static ResponseSync latestSyncResponse;

    //screen that was current before the AuthenticateScreen was started
    private static Screen screenBeforeAuthenticateScreen = null;

    // Menu item checked by showMyPaymentScreen after it starts its screen.
    private static int selectedMenuId;

    // MEMBER_CARD, PAY_CARD and LOYO_CARD are the three keys of the map returned by
    // categorizedCards, and the values a CardType's getAppCardType must match.
    public static final String MEMBER_CARD = "MEMBER";

    public static final String PAY_CARD = "PAY";

    public static final String LOYO_CARD = "LOYO";

    // Null until the first startScreen or setCurrentScreen call.
    public static Screen getCurrentScreen() {
        return currentScreen;
    }

    // Only swaps the reference: nothing is destroyed or initialised and previousScreen is left as
    // it was.
    public static void setCurrentScreen(Screen currentScreen) {
        Manager.currentScreen = currentScreen;
    }

    // Overrides the screen that goBack will open.
    public static void setPreviousScreen(Screen s){
        previousScreen = s;
    }

    // Looks up the platform dimension "status_bar_height" by name; getIdentifier returns 0 when no
    // such resource exists, and the method then returns 0.
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // true pads the app bar's top by the status bar height so its content sits below a bar drawn
    // over it, and false removes that padding; it does nothing when the current layout has no
    // app_bar.
    public static void applyPaddingForAppBar(boolean value) {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (appBarLayout != null && value) {
            appBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        } else if (appBarLayout != null) {
            appBarLayout.setPadding(0, 0, 0, 0);
        }
    }


    // Only on Lollipop (API 21) and later; on older versions neither the gradient background nor
    // the top padding is applied.
    public static void showDefaultStatusBar() {
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().findViewById(R.id.app_bar).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_app_bar));
            applyPaddingForAppBar(true);
        }
    }

    // Same version check as showDefaultStatusBar, but paints the app bar solid black.
    public static void changeStatusBarColorToBlack() {
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().findViewById(R.id.app_bar).setBackgroundColor(Color.BLACK);
            applyPaddingForAppBar(true);
        }
    }

    // Same version check, using the status_bar_black colour resource as the background.
    public static void changeStatusBarColorToHalfBlack() {
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().findViewById(R.id.app_bar).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.status_bar_black));
            applyPaddingForAppBar(true);
        }
    }

    public static void setActivity(MainActivity externalActivity) {
        activity = externalActivity;
    }

    public static MainActivity getActivity() {
        return activity;
    }

    /**
     * Start new screen without any animation
     * @param screenToStart
     */
    public static void startScreen(Screen screenToStart) {
        // No animation and keepLoading false, so the loading overlay is hidden before the screen
        // starts.
        startScreen(screenToStart, null, false);
    }


    /**
     * Start new screen without any animation
     * @param screenToStart screen that is going to start
     * @param keepLoading if false, the loading view is hidden before the screen starts
     */
    public static void startScreen(Screen screenToStart, boolean keepLoading) {
        // No animation; the loading overlay stays visible when keepLoading is true.
        startScreen(screenToStart, null, keepLoading);
    }

    /**
     * Method used for starting new screen
     *
     * @param animation hide or show animation when opening the next screen
     * @param screenToStart the screen that will show the new user interface
     */
    public static void startScreen(Screen screenToStart, Integer animation) {
        // The loading overlay is always hidden on this path.
        startScreen(screenToStart, animation, false);
    }

    /**
     * Method used for starting new screen
     *
     * @param animation hide or show animation when opening the next screen
     * @param screenToStart the screen that will show the new user interface
     */
    public static void startScreen(Screen screenToStart, Integer animation, boolean keepLoading) {
        // A null screen does nothing. The order matters: the old view is handed to runAnimation
        // while currentScreen still points at the outgoing screen, and only then is the new screen
        // recorded, titled and initialised. Example with animation 2: the view of screen A moves
        // into animation_layout and slides out, B becomes current and its init adds B's view, and
        // A is destroyed when the slide ends.
        if (null != screenToStart) {
            Log.i(TAG, "Starting this class: " + screenToStart.getClass().getSimpleName());
            // Exact class match, so subclasses of PurchaseScreen keep the drawer's checked item.
            if (screenToStart.getClass() == PurchaseScreen.class){
                Manager.getActivity().clearSelectedMenuItem();
            }

            //hide the loading if it's showed
            if (!keepLoading) {
                // The loading view must exist in the activity's layout, because it is used without
                // a null check.
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
            Manager.getActivity().hideAllMenuItems();

            if (null != animation) {
                Log.i(TAG, "Animation : " + animation);
                // Must run before currentScreen changes, because runAnimation captures the screen
                // it will destroy when the animation ends.
                runAnimation(animation);
            }

            // Comparison is by exact class, so two instances of the same screen class never become
            // each other's previous screen; restarting a screen keeps the screen to go back to.
            if (screenToStart == null || currentScreen == null || screenToStart.getClass() != currentScreen.getClass()) {
                previousScreen = currentScreen;
            }

            // With an animation the old screen is not destroyed here, because the slide-out
            // listener in runAnimation destroys it later, after its view has finished moving.
            if (currentScreen != null) {
                if (animation == null) {
                    try {
                        currentScreen.destroy();
                    } catch (Exception e) {
                        // A failing destroy is only printed, so the navigation still completes.
                        e.printStackTrace();
                    }
                }
            }

            currentScreen = null;

            currentScreen = screenToStart;

            // Records the screen to return to after authentication. previousScreen may still be
            // null here, for example when there was no screen before.
            if (screenToStart.getClass() == AuthenticateScreen.class){
                screenBeforeAuthenticateScreen = previousScreen;
            }

            // Falls back to the app_name string when the screen's title() is null.
            String title = getText(R.string.app_name);

            if (null != currentScreen.title()) {
                title = currentScreen.title();
            }
            // setTitle dereferences the support action bar, so the title is only set when one is
            // present.
            if (null != getActivity().getSupportActionBar()) {
                Log.i(TAG, "Title set: " + title + " currentScreen title: " + currentScreen.title());
                setTitle(title);
            }

            // init runs after currentScreen is assigned, so calls it makes, such as setMainLayout
            // or getCurrentScreen, already see the new screen.
            currentScreen.init();

            Log.i(TAG, "Hiding menu : " + currentScreen.hideMenu() + " " + currentScreen.isCloseNavigation());
            // Screens that hide the menu pass their close-navigation choice to the activity.
            // Otherwise the menu is shown again only when coming from a screen that hid it;
            // between two screens that both keep the menu, the drawer is left as it was.
            if (currentScreen.hideMenu()) {
                getActivity().hideMenu(currentScreen.isCloseNavigation());
            } else {
                if (previousScreen != null && !currentScreen.hideMenu() && previousScreen.hideMenu()) {
                    getActivity().showMenu();
                }
            }


        }
    }

    /**
     * Display title of the screen to the user. Title can be set on Screen.title() of the ...Screen class
     * @param title
     */
    public static void setTitle(String title){
        // Writes the title to both the toolbar and the support action bar and clears any icon set
        // by setIconOnActionBar; both views must exist.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        ActionBar actionBar = getActivity().getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(null);
    }


    // Returns null when cardTypes is null; otherwise cards must not be null. Card types are first
    // indexed by graphic id, with types that have no graphic stored under 0 and a later type
    // replacing an earlier one with the same id. Each card goes into the list named by its type's
    // getAppCardType, or into PAY when no type matches its graphic id. Example: with one type
    // {graphic 5, MEMBER} and cards with graphic ids 5 and 9, the result is MEMBER=[card 5],
    // PAY=[card 9], LOYO=[].
    public static HashMap<String, List<WalletCard>> categorizedCards(List<WalletCard> cards, List<CardType> cardTypes) {
        HashMap<String, List<WalletCard>> categorizedGraphic = null;
        HashMap<Integer, CardType> cachedCardType = null;
        if (cardTypes != null) {
            cachedCardType = new HashMap<>();
            for (CardType ct : cardTypes) {
                Integer cardTypeId = 0;
                if (ct.getGraphic() != null) {
                    cardTypeId = ct.getGraphic().getId().intValue();
                }
                cachedCardType.put(cardTypeId, ct);
            }
            categorizedGraphic = new HashMap<>();

            // All three lists are created up front, so every key is present even when no card
            // falls into it.
            categorizedGraphic.put(PAY_CARD, new ArrayList<WalletCard>());

            categorizedGraphic.put(MEMBER_CARD, new ArrayList<WalletCard>());

            categorizedGraphic.put(LOYO_CARD, new ArrayList<WalletCard>());

            for (WalletCard card : cards) {
                CardType cardType = cachedCardType.get((int) card.getGraphicId());

                if (cardType != null) {
                    // getAppCardType must be one of the three keys; any other value has no list in
                    // the map.
                    categorizedGraphic.get(cardType.getAppCardType()).add(card);
                } else {
                    categorizedGraphic.get(PAY_CARD).add(card);
                }

            }

            return categorizedGraphic;

        } else {
            return null;
        }


    }

    // Moves main's first child into animation_layout and plays a slide-out on that layer. Values
    // 2, 3 and 4 choose move_left, move_up and move_down, and any other value uses move. When main
    // has no child, nothing is moved or animated.
    public static void runAnimation(Integer animation) {
        Log.i(TAG, "Running animation: " + animation);

        final RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);
        // Renders main on a hardware layer while views move between containers.
        main.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        View v = main.getChildAt(0);
        // Captured here because currentScreen changes before the animation ends; the listener
        // compares against it to decide what to destroy.
        final Screen outgoingScreen = currentScreen;

        if (v != null) {
            // The view's RelativeLayout params are kept so it holds its size and rules inside
            // animation_layout, which is also a RelativeLayout.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            ViewGroup parent = (ViewGroup) v.getParent();
            // A view can have only one parent, so it must be detached from main before addView,
            // which would otherwise throw.
            if (parent != null) {
                parent.removeView(v);
            }

            v.setLayoutParams(p);

            RelativeLayout animationLayout = (RelativeLayout) activity.findViewById(R.id.animation_layout);
            animationLayout.addView(v);

            int animationId = R.anim.move;

            if (animation.intValue() == 2) {
                animationId = R.anim.move_left;
            } else if (animation.intValue() == 3) {
                animationId = R.anim.move_up;
            } else if (animation.intValue() == 4) {
                animationId = R.anim.move_down;
            }

            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), animationId);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs only after startScreen has returned. It destroys the screen that was
                    // current when the animation started, which is the screen replaced by the
                    // animated startScreen call, unless a quick back has made it current again.
                    RelativeLayout animationLayout = (RelativeLayout) activity.findViewById(R.id.animation_layout);
                    // Empties the overlay so the outgoing view does not stay on top of the new
                    // screen.
                    animationLayout.removeAllViews();
                    try {
                        if (outgoingScreen != currentScreen) {
                            outgoingScreen.destroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            // The animation runs on the whole overlay layer, not on the moved view alone.
            animationLayout.startAnimation(slideAnimation);
        }

    }

    // Searches the activity's current view hierarchy and returns null when the id is not in it.
    public static View findViewById(int idToFind) {
        return activity.findViewById(idToFind);
    }

    /**
     * Set layout for current screen. Usually, called in a screen's init method
     * @param layout
     */
    public static void setMainLayout(final View layout) {
        // Without an animation the new layout replaces main's children at once.
        setMainLayout(layout, null);
    }


    /**
     * Set layout for current screen. Usually, called in a screen's init method
     * @param layout
     * @param animationEnum
     */
    public static void setMainLayout(final View layout, Integer animationEnum) {
        // With an animation the new layout goes into a fresh full-size RelativeLayout added on top
        // of main's existing children, and those older children are removed only when the slide-in
        // ends. Values 2, 3 and 4 choose move_left_in, move_up and move_down, and any other value
        // uses move_in. After the animation main holds just that wrapper, which a later
        // runAnimation then treats as the child to slide out.
        if (null != animationEnum) {
            Log.i(TAG, "New screen wants to use this animation: " + animationEnum);


            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Create the animation layer and add the current view to it
            RelativeLayout animationLayout = new RelativeLayout(getActivity());
            animationLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            final RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);

            // Saves the views (childs) that needs to be removed
            final ArrayList<View> viewsToDelete = new ArrayList<>();
            // The snapshot is taken before the new layer is added, so only the older views end up
            // in viewsToDelete.
            for (int i = 0; i < main.getChildCount(); i++) {
                viewsToDelete.add(main.getChildAt(i));
            }

            // Add layer to the main view
            main.addView(animationLayout);
            animationLayout.addView(layout);


            int animationId = R.anim.move_in;


            if (animationEnum.intValue() == 2) {
                animationId = R.anim.move_left_in;
            } else if (animationEnum.intValue() == 3) {
                animationId = R.anim.move_up;
            } else if (animationEnum.intValue() == 4) {
                animationId = R.anim.move_down;
            }


            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), animationId);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Remove extra child elements from main layout
                    for (View f : viewsToDelete) {
                        // Leaves the wrapper that holds the new layout as main's only child.
                        main.removeView(f);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationLayout.startAnimation(slideAnimation);

        } else {
            continueSetMainLayout(layout);
        }

    }


    /**
     * Set the screen into the main activity
     *
     * @param layout some layout set to the application
     */
    private static void continueSetMainLayout(View layout) {


        // Replaces everything in main with the given layout, sized to fill it.
        Log.i(TAG, "This is the secondaryContext: " + secondaryContext + " and the mainActivity: " + getActivity());


        RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);

        Log.i(TAG, "Main children views " + main.getChildCount());

        // Clears main first, so the layout becomes its only child.
        main.removeAllViews();

        Log.i(TAG, "Main children views2 " + main.getChildCount());

        // RelativeLayout params are used because main is a RelativeLayout.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(p);

        main.addView(layout);

    }

    // Same replace-all pattern as continueSetMainLayout, applied to the bottom container.
    public static void setBottomLayout(View layout) {
        RelativeLayout bottom = (RelativeLayout) activity.findViewById(R.id.bottom);
        bottom.removeAllViews();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(p);
        bottom.addView(layout);
    }

    public static LayoutInflater getInflater() {
        // Inflater of the activity, so inflated views use the activity's theme.
        return getActivity().getLayoutInflater();
    }

    /**
     * Deletes all application user data
     */
    public static void reset() {
        // Clears all of the app's data through ActivityManager, which also ends the app's process;
        // below KitKat nothing happens.
        clearApplicationUserData();
    }

    // Drops only the registration, PIN and fingerprint flags and the in-memory SIN; the cached
    // keys, app info and other stored data stay.
    public static void smallReset(){
        Storage.clearFlag("REGISTERED");
        Storage.clearFlag("REGISTERED_PIN");
        SIN = null;
        Storage.clearFlag("PIN");
        Storage.clearFlag("FINGERPRINT");
    }


    private static void clearApplicationUserData() {
        Log.d(TAG, "Clearing app cache");
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                am.clearApplicationUserData();
            } catch (Exception e) {
                // A failure is only logged, so the app keeps running with its data unchanged.
                Log.e(TAG, "Cannot clear app data");
            }
        }
    }


    // Reads from the activity when it is set and from secondaryContext only while the activity is
    // null; at least one must be set. A missing string returns null on the activity path, while on
    // the secondary-context path the NotFoundException is not caught.
    public static String getText(int stringId) {
        String text;
        if (getActivity() == null && getSecondaryContext() != null) {
            text = getSecondaryContext().getResources().getString(stringId);
        } else {
            try {
                text = getActivity().getResources().getString(stringId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                text = null;
            }
        }
        return text;
    }


    // Same lookup as getText(int), with the argument filled into the string's format placeholder.
    public static String getText(int stringId, String argument) {
        String text;
        if (getActivity() == null && getSecondaryContext() != null) {
            text = getSecondaryContext().getResources().getString(stringId, argument);
        } else {
            try {
                text = getActivity().getResources().getString(stringId, argument);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                text = null;
            }
        }
        return text;
    }

    // Same lookup as getText(int), with both arguments filled into the format placeholders in
    // order.
    public static String getText(int stringId, String argument1, String argument2) {
        String text;
        if (getActivity() == null && getSecondaryContext() != null) {
            text = getSecondaryContext().getResources().getString(stringId, argument1, argument2);
        } else {
            try {
                text = getActivity().getResources().getString(stringId, argument1, argument2);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                text = null;
            }
        }
        return text;
    }


    // Does nothing when there is no previous screen. Because startScreen records the screen it
    // leaves, repeated goBack calls swap between two screens: after A then B, goBack opens A with
    // B as previous, and a second goBack opens B again.
    public static void goBack(Integer animation) {
        if (previousScreen != null) {
            startScreen(previousScreen, animation);
        }
    }

    public static String getKm() {
        // When Storage has no "km" value the field stays null, so every call reads Storage again.
        if (masterKey == null) {
            loadKm();
        }
        return masterKey;
    }

    private static void loadKm() {
        masterKey = Storage.getKey("km");
    }

    // Updates only the cached value; nothing is written to Storage, and an ApplicationInfo that is
    // already built keeps the old key.
    public static void setKm(String km) {
        masterKey = km;
    }

    public static String getKd() {
        // Same lazy load as getKm, using the Storage key "kd".
        if (dataKey == null) {
            loadKd();
        }
        return dataKey;
    }


    private static void loadKd() {
        dataKey = Storage.getKey("kd");
    }

    // Memory only, like setKm.
    public static void setKd(String kd) {
        dataKey = kd;
    }


    /**
     * Method that is used for converting an array of bytes to string, that can have readable form
     *
     * @param data array of bytes
     * @return readable string from byte array
     */
    public static String bytesToHexString(byte[] data) {
        // Two lowercase hex digits per byte, with negative bytes written as their unsigned value:
        // {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives "". data must not be null.
        StringBuilder sb = new StringBuilder(data.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : data) {
            formatter.format("%02x", b);
        }
        return sb.toString();
    }

    public static String getPersonId() {
        // Null until getAppInfo has built the app info or setPersonId has been called.
        return personId;
    }

    public static ApplicationInfo getAppInfo() {
        // Built once on first access; later calls return the same object until setAppInfo replaces
        // it.
        if (appInfo == null) {
            loadAppInfo();
        }
        return appInfo;
    }

    // Fills a new ApplicationInfo from storage and fixed values, and also sets personId as a side
    // effect.
    private static void loadAppInfo() {
        appInfo = new ApplicationInfo();
        Integer personId = 0;
        // A missing user_id gives 0; a stored value that is not a decimal integer makes parseInt
        // throw NumberFormatException.
        if (Storage.getKey("user_id") != null){
            personId = Integer.parseInt(Storage.getKey("user_id"));
        }

        // String form of the parsed id, for example a stored "42" gives "42" and a missing one
        // gives "0".
        Manager.personId = "" + personId;
        int appId = Manager.APP_ID;
        int langId = 1;
        String appVersion = "1.0";
        String userMsisdn = "";
        String btMacId = DeviceUtil.getDeviceID();
        String deviceToken = "";
        String serverId = "dev.server.example";
        // Passes the keys through getKm()/getKd(), so stored keys are loaded if not yet cached.
        Manager.appInfo.setAll(personId, appId, langId, appVersion, userMsisdn, btMacId, deviceToken, serverId, getKm(), getKd());
    }

    /**
     * Sets the application information
     *
     * @param appInfo {@link ApplicationInfo}
     */
    public static void setAppInfo(ApplicationInfo appInfo) {
        Manager.appInfo = appInfo;
    }

    /**
     * Method that shows the short text
     *
     * @param textOfMessage text that will be shown
     */
    public static void showToast(@StringRes int textOfMessage){
        // Short duration by default.
        showToast(textOfMessage, true);
    }


    public static void showToast(@StringRes int textOfMessage, boolean isShortTime){
        // Shown through the activity, so this needs setActivity to have been called.
        Toast.makeText(getActivity(), textOfMessage, (isShortTime) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showToast(String text){
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show virtual keyboard
     */
    public static void showVirturalKeyboard() {
        // Waits 100 ms on a Timer thread before toggling the soft keyboard, and the task cancels
        // its Timer so the thread ends after this one run. toggleSoftInput flips the current
        // state, so a call while the keyboard is showing can hide it.
        final Timer timer = new Timer();
        TimerTask showKeyboard = new TimerTask(){
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                timer.cancel();
            }
        };
        timer.schedule(showKeyboard, 100);
    }

    /**
     * Method that hides virtual keyboard
     */
    public static void hideVirtualKeyboard() {
        // Any exception, such as no view having focus, is swallowed, so the call then does
        // nothing.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    public static void showBankIdVerificationError() {
        // The layout rl_bankId_erro must be in the current view tree, because it is used without a
        // null check.
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.rl_bankId_erro);
        ll.setVisibility(View.VISIBLE);
    }

    public static void hideBankIdVerificationError() {
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.rl_bankId_erro);
        ll.setVisibility(View.GONE);
    }

    /**
     * Show loading indicator for some long time wait
     */
    public static void showLoading() {
        // Posted to the UI thread, so background tasks can call it. It tints the spinner, shows
        // the overlay, hides the tabs and makes the overlay take all touches so views below it get
        // no input.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.loading);
                ProgressBar pbar = (ProgressBar) ll.findViewById(R.id.main_progress_bar);
                pbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightGrayColor), PorterDuff.Mode.SRC_ATOP);
                ll.setVisibility(View.VISIBLE);
                hideTabs();
                disallowInterceptTouchEvent(ll);
                Log.d("LOADING", "is showing");
            }
        });
    }

    // The fab view must exist in the layout; hideFab and showFab have no null check.
    public static void hideFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
    }

    public static void showFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
    }


    // Returning true consumes every touch event, so nothing under the loading view reacts while it
    // is visible.
    private static void disallowInterceptTouchEvent(RelativeLayout loading) {
        loading.setOnTouchListener(new RelativeLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Hiding loading, when some long time wait is accomplished
     */
    public static void hideLoading() {
        // Posted to the UI thread, so a hide queued after a showLoading runs after it;
        // startScreen, by contrast, hides the overlay immediately on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("LOADING", "is hidding");
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }


    /**
     * This method sets new Person identifier
     *
     * @param personId identifier of the person
     */
    public static void setPersonId(String personId) {
        Manager.personId = personId;
    }

    public static void setHceLibrary(HCELibrary hceLibrary) {
        Manager.hceLibrary = hceLibrary;
    }

    public static HCELibrary getHceLibrary() {
        return hceLibrary;
    }

    public static void setSecondaryContext(Context context) {
        secondaryContext = context;
    }

    public static Context getSecondaryContext(){
        return secondaryContext;
    }

    public static void setIsInForeground(boolean isInForeground) {
        Manager.isInForeground = isInForeground;
    }

    public static boolean isInForeground() {
        return Manager.isInForeground;
    }

    // Chooses pay_button only for a MASTERPASS or MASTERPASS_ON_PHONE purchase that is available,
    // and pay_button_hce in every other case. The button is disabled when HCE's current index is 0
    // and enabled otherwise; the text is white for a positive index and disabledText for other
    // values. Example: index 0 gives a disabled grey button and index 2 an enabled white one.
    public static void setButtonEnableState() {
        Button payButton;
        int position = HCE.getCurrentIndex();

        if (PurchaseUtil.getPurchaseType() == PurchaseUtil.MASTERPASS || PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE)) {
            if (PurchaseUtil.isPurchaseAvailable()) {
                payButton = (Button) getActivity().findViewById(R.id.pay_button);
            } else {
                payButton = (Button) getActivity().findViewById(R.id.pay_button_hce);
            }
        } else {
            payButton = (Button) getActivity().findViewById(R.id.pay_button_hce);
        }
        if (null != payButton) {
            payButton.setEnabled(position != 0);

            int textColor;

            if (position > 0) {
                textColor = R.color.white;
            } else {
                textColor = R.color.disabledText;
            }
            payButton.setTextColor(ContextCompat.getColor(getActivity(), textColor));
        }
    }


    // Each field shows "N/A" when the card, its value or, for amounts, its currency code is null;
    // amounts are formatted as long values by CurrencyConverter. A holder is made visible only
    // when its skinning string is exactly "false", and otherwise its visibility is left as it was,
    // so it stays hidden after hideCardExtraInformation.
    public static void setCardExtraInformation(WalletCard card) {
        TextView creditAmountTextView = (TextView) getActivity().findViewById(R.id.credit_amount_text_view);
        TextView bonusAmountTextVIew = (TextView) getActivity().findViewById(R.id.bonus_amount_text_view);
        TextView availableAmountTextView = (TextView) getActivity().findViewById(R.id.availible_amount_text_view);
        // set bonus points text
        if (card == null || card.getBonusPoints() == null) {
            bonusAmountTextVIew.setText("N/A");
        } else {
            bonusAmountTextVIew.setText(card.getBonusPoints() + " P");
        }
        // set available amount text
        if (card == null || card.getCreditAvailable() == null || card.getCreditCurrencyCode() == null) {
            availableAmountTextView.setText("N/A");
        } else {
            availableAmountTextView.setText(CurrencyConverter.amountWithCurrency(card.getCreditAvailable().longValue(), card.getCreditCurrencyCode()));
        }
        //set total credit text

        if (card == null || card.getCreditTotal() == null || card.getCreditCurrencyCode() == null) {
            creditAmountTextView.setText("N/A");
        } else {
            creditAmountTextView.setText(CurrencyConverter.amountWithCurrency(card.getCreditTotal().longValue(), card.getCreditCurrencyCode()));
        }

        if (getText(R.string.skinning_no_card_extra).equals("false")){
            LinearLayout cardDescriptionLinearlLayout = (LinearLayout)getActivity().findViewById(R.id.card_description_linear_layout);
            cardDescriptionLinearlLayout.setVisibility(View.VISIBLE);
        }

        if (getText(R.string.skinning_no_card_extra_available).equals("false")){
            RelativeLayout availableHolder = (RelativeLayout)getActivity().findViewById(R.id.available_holder);
            availableHolder.setVisibility(View.VISIBLE);
        }

        if (getText(R.string.skinning_no_card_extra_credits).equals("false")){
            RelativeLayout creditHolder = (RelativeLayout)getActivity().findViewById(R.id.credit_holder);
            creditHolder.setVisibility(View.VISIBLE);
        }

        if (getText(R.string.skinning_no_card_extra_bonus_points).equals("false")){
            RelativeLayout bonusHolder = (RelativeLayout)getActivity().findViewById(R.id.bonus_holder);
            bonusHolder.setVisibility(View.VISIBLE);
        }

    }

    // Hides the description block and all three amount holders; all four views must exist.
    public static void hideCardExtraInformation(){
        LinearLayout cardDescriptionLinearlLayout = (LinearLayout)getActivity().findViewById(R.id.card_description_linear_layout);
        cardDescriptionLinearlLayout.setVisibility(View.GONE);

        RelativeLayout availableHolder = (RelativeLayout)getActivity().findViewById(R.id.available_holder);
        availableHolder.setVisibility(View.GONE);

        RelativeLayout creditHolder = (RelativeLayout)getActivity().findViewById(R.id.credit_holder);
        creditHolder.setVisibility(View.GONE);

        RelativeLayout bonusHolder = (RelativeLayout)getActivity().findViewById(R.id.bonus_holder);
        bonusHolder.setVisibility(View.GONE);
    }

    /**
     * Registers the push token and loads the card graphics after registration
     */
    public static void setUpAfterRegistration() {
        // Registers the push token with a new HCELibrary instance and then starts the
        // GetAllCardGraphics task with an empty argument.
        Log.i(TAG, "Setup after registration");
        HCELibrary hceLibrary = new HCELibrary();
        hceLibrary.registerPushToken();
        new GetAllCardGraphics(true).execute("");
    }

    public static void sendStoreToken(){
        // Only the push-token registration from setUpAfterRegistration, without loading card
        // graphics.
        Log.i(TAG, "SendStoreToken");
        HCELibrary hceLibrary = new HCELibrary();
        hceLibrary.registerPushToken();
    }

    /**
     * Syncs the cards with the server after registration
     */
    public static void setUpAfterRegistrationSync() {
        // Only starts the card request; what happens when it completes depends on CardUtil.
        CardUtil.getCardsFromServer(null, true, null, true);
    }

    // Does nothing unless the REGISTERED flag is set. With NFC and a PurchaseScreen already
    // showing, that screen is updated in place instead of recreated; without NFC the payment cards
    // screen opens, and otherwise a new PurchaseScreen(3) starts. A current screen must exist when
    // the user is registered and has NFC.
    public static void goToHomeScreen() {
        Log.i(TAG, "Done with all the requests, continuing to the home screen");


        if (Storage.getFlag("REGISTERED")) {
            if (!Storage.getFlag("NO_NFC") && (Manager.getCurrentScreen().getClass() == PurchaseScreen.class)) {
                Log.i(TAG, "Purchase screen, update it with new card profile, cards currently saved in the sdk: " + HCE.getCards().size());
                PurchaseScreen ps = (PurchaseScreen)(Manager.getCurrentScreen());
                ps.updateScreen();
            }else if (Storage.getFlag("NO_NFC")){
                Manager.startScreen(new PaymentCardsScreen());
            }else {
                Manager.startScreen(new PurchaseScreen(3));
            }
        } else {
            Log.i(TAG, "User is not registered, don't go to home screen");
        }
    }


    // Resolves a colour resource against the activity's theme.
    public static int getColor(@ColorRes int colorPrimary) {
        return ContextCompat.getColor(getActivity(), colorPrimary);
    }



    //This methods returns if we want to skin something
    public static boolean skinning(int skinningText){
        // True only when the string is exactly "true"; any other text, such as "True", gives
        // false.
        return (getText(skinningText).equals("true"));
    }

    // Always slides in from animation 4. Without NFC the payment cards screen is shown and its
    // menu item is checked; with NFC menuId stays 0. The menu is updated after startScreen because
    // startScreen itself hides the menu items and may clear the checked item.
    public static void goBackHome() {
        int menuId = 0;
        if(!Storage.getFlag("NO_NFC")) {
            Manager.startScreen(new PurchaseScreen(), 4);
        }else {
            //Without NFC the PaymentCardsScreen is shown and My Payments is checked
            Manager.startScreen(new PaymentCardsScreen(), 4);
            menuId = R.id.my_payment_methods;
        }

        //We clear the checked item in the navigation drawer and we set the checked item
        Manager.getActivity().clearSelectedMenuItem();
        Manager.getActivity().setMenuItemChecked(menuId);
        Manager.getActivity().showMenu();

    }

    public static  void setPushPurchaseStarted(boolean setFlag) {
        pushPurchaseStarted = setFlag;
    }

    public static boolean isPushPurchaseStared() {
        return pushPurchaseStarted;
    }


    public static void showDialog(String message) {
        // Nothing is shown without an activity or while a dialog with the same text is still
        // showing.
        final boolean hasNewDialogToShow = mayShowDialog(message);
        if (hasNewDialogToShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(com.ralvavio.hce.R.string.connect_no_bank_id_ok, new DialogInterface.OnClickListener() {
                        // The empty listener still lets the button dismiss the dialog, which
                        // removes it from the open-alerts list.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            final AlertDialog dialog = builder.create();
            // show can throw when the activity is not in a state to show windows; the error is
            // logged and the dialog is not added to the open-alerts list.
            try {
                dialog.show();
                addDialogToDialogsStack(dialog);
            } catch (Exception e) {
                Log.e("Manager", "Trying to open Alert Dialog from probably null pointer Activity, or Activiti in not Resumed");
            }
        }
        // if no new dialog is requested, don't show another dialog

    }

    // Same duplicate check and tracking as showDialog; the caller's listener runs on OK, and
    // isCancelable decides whether back or an outside tap closes it.
    public static void showOkDialog(@StringRes int messageStringRes, final boolean isCancelable, DialogInterface.OnClickListener onOkClickListner) {
        final boolean hasNewDialogToShow = mayShowDialog(messageStringRes);
        if (hasNewDialogToShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(messageStringRes)
                    .setPositiveButton(R.string.ok, onOkClickListner)
                    .setCancelable(isCancelable);

            final AlertDialog dialog = builder.create();
            try {
                dialog.show();
                addDialogToDialogsStack(dialog);
            } catch (Exception e) {
                Log.e("Manager", "Trying to open Alert Dialog from probably null pointer Activity, or Activiti in not Resumed");
            }
        }
        // if no new dialog is requested, don't show another dialog
    }

    private static boolean mayShowDialog(@StringRes int messageStringRes) {
        // Resolves the string resource so the check compares the same text the dialog will
        // display.
        return mayShowDialog(Manager.getText(messageStringRes));
    }

    /**
     * @return true if no other dialog with no same message is opened
     */
    private static boolean mayShowDialog(String message) {
        if (null == Manager.getActivity()) {
            return false;
        }

        boolean mayShow = true;

        // remove non visible dialogs from stack
        for (Iterator<AlertDialog> dialogIter = UserUtil.getOpenAlerts().iterator(); dialogIter.hasNext(); ) {
            final AlertDialog dialog = dialogIter.next();
            if (!dialog.isShowing()) {
                dialogIter.remove();
            } else { // dialog is showing, check if its message is same as user want to show now.
                // android.R.id.message is the TextView AlertDialog uses for its message.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                if (textView.getText().equals(message)) {
                    mayShow = false;
                }
            }
        }
        return mayShow;
    }

    /**
     * Adds showing alert dialog to opened dialogs stack
     *
     * @param dialog showing dialog
     */
    private static void addDialogToDialogsStack(final AlertDialog dialog) {
        // Sets the dialog's dismiss listener, replacing any set before, so the dialog leaves the
        // list when it closes; it is then added to the list for mayShowDialog to compare against.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (UserUtil.getOpenAlerts().contains(dialog)) { // this is not necessary but still am doing
                    UserUtil.getOpenAlerts().remove(dialog);
                }
            }
        });
        UserUtil.getOpenAlerts().add(dialog);
    }

    /**
     * Check if error should be handled otherwise will be returned to onFailureRead
     *
     * @param statusCode error status code
     * @return true if error handled
     */
    public static boolean canHandleResponseError(int statusCode) {
        if (statusCode == CommunicationHelper.StatusCode.UPGRADE_REQUIRED_DEVICE_LOCKED.getStatusCode()) {
            showUserNeedsToUpdateClient(false, R.string.error_message_device_locked, false, true);
            return true;
        } else if (statusCode == CommunicationHelper.StatusCode.UPGRADE_REQUIRED_DEVICE_WARN.getStatusCode()) {
            showUserNeedsToUpdateClient(false, R.string.user_needs_to_update_application, false, false);
            return true;
        } else if (statusCode == CommunicationHelper.StatusCode.DEVICE_LOCKED.getStatusCode()) {
            Manager.showOkDialog(R.string.error_message_device_locked, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    showLoading();
                    reset();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Check if error should be handled otherwise will be returned to onFailureRead
     *
     * @param response server response, may be null
     * @return true if error handled
     */
    public static boolean canHandleResponseError(JsonResponse response) {
        // A null response or status code counts as 0 and goes through the same checks.
        int errorCode = 0;
        if ((null != response) && (null != response.getStatusCodeFromServer())) {
            errorCode = response.getStatusCodeFromServer();
        }

        return canHandleResponseError(errorCode);
    }

    /**
     * Shows dialog that will redirect user to update the application
     */
    public static void showUserNeedsToUpdateClient(final boolean isCancelable, Integer message, final boolean resetDevice, final boolean logout) {
        Log.i(TAG, "Showing dialog that user needs to update client");
        final boolean hasNewDialogToShow = mayShowDialog(message);

        if (hasNewDialogToShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openGPApp();
                    // Created inside the click callback on the UI thread, so the delayed task runs
                    // on the main looper.
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resetDevice) {
                                Manager.showLoading();

                                Manager.getActivity().getSupportActionBar().hide();
                                new UserUtil.UnregisterOperation(true).execute("");
                            } else if (logout) {
                                Manager.showLoading();

                                Manager.getActivity().getSupportActionBar().hide();
                                new UserUtil.UnregisterOperation(false).execute("");
                            }
                        }
                    }, 500);
                }
            })
                    .setCancelable(isCancelable);

            final AlertDialog dialog = builder.create();
            addDialogToDialogsStack(dialog);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK); // change text color
        }
        // if no new dialog is requested, don't show another dialog
    }

    private static void openGPApp() {
        // Tries the market: link first and falls back to the web listing when no app can handle
        // it.
        final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // Not checked for duplicates, and not cancelable. OK clears the app data before dismissing.
    // The dialog is still added to the open-alerts list, so other dialogs with the same text are
    // skipped while it shows.
    public static void showCertificateErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getText(R.string.error_certificate));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Manager.reset();
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) { // this is not necessary but still am doing
                    UserUtil.getOpenAlerts().remove(alertDialogToShow);
                }
            }
        });
        alertDialogToShow.show();
        UserUtil.getOpenAlerts().add(alertDialogToShow);
    }


    // Target of goBack; may be null.
    public static Screen getPreviousScreen() {
        return previousScreen;
    }


    public static Screen getSecondaryPreviousScreen() {
        return secondaryPreviousScreen;
    }

    //used to keep track of previous screen when the current screen is a payment screen
    public static void setSecondaryPreviousScreen() {
        if (previousScreen != null) {
            Log.i(TAG, "Setting the secondary previousScreen: " + previousScreen.getClass().toString());
            secondaryPreviousScreen = previousScreen;
        }
    }

    // Used once: the snapshot is cleared after the screen is started, so a second call does
    // nothing.
    public static void goBackToSecondaryPreviousScreen(Integer animationId) {
        if (secondaryPreviousScreen != null) {
            Log.i(TAG, "Going back to the secondary previousScreen: " + Manager.getSecondaryPreviousScreen().getClass().toString());
            Manager.startScreen(Manager.getSecondaryPreviousScreen(), animationId);
            secondaryPreviousScreen = null;
        }
    }

    // The drawer is hidden together with the action bar, with false passed to hideMenu; nothing
    // happens when there is no support action bar.
    public static void hideActionBar() {
        if (null != getActivity().getSupportActionBar()) {
            getActivity().getSupportActionBar().hide();
            Manager.getActivity().hideMenu(false);
        }
    }

    // Shows the action bar and the drawer menu again.
    public static void showActionBar() {
        if (null != getActivity().getSupportActionBar()) {
            getActivity().getSupportActionBar().show();
            Manager.getActivity().showMenu();
        }
    }

    // Shows the bar but leaves the drawer menu as it is.
    public static void showActionBarWithoutMenu(){
        if (null != getActivity().getSupportActionBar()) {
            getActivity().getSupportActionBar().show();
        }
    }

    // Turns off the home/up button before showing the bar.
    public static void showActionBarWithoutIcons(){
        if (null != getActivity().getSupportActionBar()) {
            getActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getActivity().getSupportActionBar().show();
        }
    }

    // The NO_HCE flag selects PurchaseScreen, and every other case selects PaymentCardsScreen.
    public static Screen getFirstScreen() {
        Screen firstScreen;
        if (Storage.getFlag("NO_HCE")) {
            firstScreen = new PurchaseScreen();
        } else {
            firstScreen = new PaymentCardsScreen();
        }

        return firstScreen;
    }

    // null removes the icon. Both titles are then emptied so only the icon remains; setTitle and
    // updateTitle remove the icon again.
    public static void setIconOnActionBar(Integer addIcon) {
        Log.i(TAG,"Setting icon to: " );
        ActionBar actionBar = getActivity().getSupportActionBar();
        if (addIcon == null){
            actionBar.setIcon(null);
        }else {
            actionBar.setIcon(getActivity().getResources().getDrawable(addIcon));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");
        actionBar.setTitle("");


    }

    public static boolean isPerformSync() {
        return performSync;
    }

    public static void setPerformSync(boolean performSync) {
        Manager.performSync = performSync;
    }



    // The overflow item is made visible along with the requested item; hideMenuItems hides both
    // again.
    public static void showMenuIcon(int id) {
        Manager.getActivity().getMenu().findItem(R.id.menu_overflow).setVisible(true);
        Manager.getActivity().getMenu().findItem(id).setVisible(true);
    }

    public static void hideMenuItems(int id) {
        Manager.getActivity().getMenu().findItem(id).setVisible(false);
        Manager.getActivity().getMenu().findItem(R.id.menu_overflow).setVisible(false);
    }

    public static void latestSyncResponse(ResponseSync ob) {
        latestSyncResponse = ob;
    }


    public static void setRefreshing(boolean b) {
        // Delegates to the activity's refresh indicator.
        getActivity().setRefreshing(b);
    }

    public static ResponseSync getLatestSyncResponse() {
        return latestSyncResponse;
    }

    // Reapplies the current screen's title and removes any icon; unlike startScreen it does
    // nothing when title() is null, with no fallback to the app name.
    public static void updateTitle() {
        if (getCurrentScreen() != null && getCurrentScreen().title() !=null){
            ActionBar actionBar = getActivity().getSupportActionBar();
            actionBar.setIcon(null);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            toolbar.setTitle(getCurrentScreen().title());
            actionBar.setTitle(getCurrentScreen().title());
        }
    }

    /**
     * Reads the card types saved in storage
     * @return the saved card types, or an empty list
     */
    public static List<CardType> getCardTypesFromSP(){
        String cardTypesJsonString = Storage.getKey("CARD_TYPES");
        Gson gson = new Gson();
        // Gson returns null for a missing or empty stored string, which becomes an empty list
        // below.
        CardType cardTypesArray[] = gson.fromJson(cardTypesJsonString, CardType[].class);

        List<CardType> cardTypesList;
        if (cardTypesArray != null) {
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries,
            // while the empty fallback can grow.
            cardTypesList = Arrays.asList(cardTypesArray);
        }else{
            cardTypesList = new ArrayList<>();
        }

        return cardTypesList;
    }

    public static String getCountryCode(){
        // Read from a string resource, not from the device locale; getCountryCodeFromLocale reads
        // the device language instead.
        return getText(R.string.country_code);
    }

    /**
     * The language of the default locale (e.g. "sv"), which the gift-card paths end with.
     */
    public static String getCountryCodeFromLocale(){
        return DeviceUtil.getLanguage();
    }

    public static String getWalletVersion(){
        return getText(R.string.WALLET_VERSION);
    }

    public static String getWalletString(){
        // Prefixes the version string, for example a WALLET_VERSION of "2" gives "wallet/2".
        return  "wallet/" + getText(R.string.WALLET_VERSION);
    }


    /**
     * This is used to check which connect screen to show: ConnectScreen or ConnectScreenRedirect, based on the configured authentication method
     */
    public static Screen getConnectScreenBasedOnAuthentication(boolean showAnimations){
        Screen connectScreen;
        // Only the exact value "REDIRECT" picks the redirect screen; any other configured value
        // gives ConnectScreen.
        if (getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
            connectScreen = new ConnectScreenRedirect(showAnimations);
        }else{
            connectScreen = new ConnectScreen(showAnimations);
        }

        return connectScreen;
    }


    /**
     * Shows a snackbar with the given message
     * @param message
     * @param longMessage
     */
    public static void showSnackBar(String message, boolean longMessage) {
        // Anchored to the main coordinator layout so the snackbar sits inside it.
        CoordinatorLayout coordinatorLayout = ((CoordinatorLayout) findViewById(R.id.app_bar_main_coordinator_layout));
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, (longMessage ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT));
        snackbar.show();
    }

    /**
     * We should notify the adapter when there is a change of the cards
     */
    public static void notifyDataSetChangeIfPayPageIsActive() {
        // Exact class match, so subclasses of PurchaseScreen are not refreshed; errors from the
        // adapter are printed and ignored.
        if (currentScreen != null && currentScreen.getClass() == PurchaseScreen.class) {
            ViewPager myViewPager = ((ViewPager) findViewById(R.id.myviewpager));

            if (myViewPager != null && myViewPager.getAdapter() != null) {
                try {
                    myViewPager.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // Set by startScreen whenever AuthenticateScreen starts; may be null.
    public static Screen getScreenBeforeAuthenticateScreen() {
        return screenBeforeAuthenticateScreen;
    }

    public static void setScreenBeforeAuthenticateScreen(Screen screenBeforeAuthenticateScreen) {
        Manager.screenBeforeAuthenticateScreen = screenBeforeAuthenticateScreen;
    }

    //Accessible from Manager,so we can easily call them from outside of the MainActivtiy
    public static void showTabs(){
        getActivity().showTabs();
    }

    public static void hideTabs(){
        getActivity().hideTabs();
    }

    public static void showAccountTab(){
        getActivity().showAccountTab();
    }

    public static void showPaymentCardTab(){
        getActivity().showPaymentCardTab();
    }

    public static void showMemberCardsTab(){
        getActivity().showMemberCardsTab();
    }


    /**
     * Shows the payment methods screen when the user has no NFC, otherwise the contactless screen
     */
    public static void showAppropriateScreen(){
        // Picks the screen by the stored NO_NFC flag, through isUserHasNfc.
        if (!isUserHasNfc()){
            showMyPaymentScreen();
        }else{
            showContactLessScreen();
        }
    }

    public static boolean isUserHasNfc(){
        // A missing NO_NFC flag counts as having NFC.
        return (!Storage.getFlag("NO_NFC"));
    }

    public static void showMyPaymentScreen() {
        // Marks this path as needing a session before choosing the screen. Category 2 opens
        // payment cards, 3 opens member cards, and 1 or any other value opens the account screen;
        // the drawer item is checked after the screen starts.
        MainActivity.isSessionRequired = true;
        switch (CardUtil.getWalletUserCategorized()){
            case 1:
                Manager.startScreen(new AccountScreen());
                break;
            case 2:
                //Payment Cards
                Manager.startScreen(new PaymentCardsScreen());
                break;
            case 3:
                //Member Cards
                Manager.startScreen(new MemberCardsScreen());
                break;
            default:
                Manager.startScreen(new AccountScreen());
                break;
        }

        selectedMenuId = R.id.my_payment_methods;

        Manager.getActivity().clearSelectedMenuItem();

        Manager.getActivity().setMenuItemChecked(selectedMenuId);

    }

    //When CheckoutFragment is closed
    public static void closeCheckout() {
        // Cards are requested again only when AddCardScreen has flagged that a sync is needed; the
        // purchase is reset before the next screen is chosen.
        if (AddCardScreen.isSyncNeeded) {
            CardUtil.getCardsFromServer(null, false, null, false);
        }

        resetPurchase();

        showAppropriateScreen();
    }

    public static void resetPurchase(){
        // The server-side checkout is cancelled only when a purchase is available and checkout
        // data was retrieved; the local purchase state is reset in every case.
        if (PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
            new PurchaseUtil.CancelCheckoutOperation().execute("");
            MainActivity.isMasterpassStarted = false;
        }

        PurchaseUtil.resetPurchase();
    }

    public static void showContactLessScreen() {
        // Guarded by the IN_CONTACTLESS_FLOW flag, which is set before the screen starts, so
        // further calls do nothing while the flag stays set. The first match wins: loyalty card,
        // then payment card, then member card, with the account screen as the fallback.
        // HCE.prepareCards runs after PurchaseScreen has started.
        if (!Storage.getFlag(MainActivity.IN_CONTACTLESS_FLOW)){
            Storage.setFlag(MainActivity.IN_CONTACTLESS_FLOW);
            MainActivity.isSessionRequired = false;
            Manager.getActivity().clearSelectedMenuItem();
            if (CardUtil.isUserHasAnyHCELoyoCard()){
                Manager.startScreen(new PurchaseAccountScreen());
            }else if (CardUtil.isUserHasAnyHCEPaymentCard()){
                Manager.startScreen(new PurchaseScreen());
                HCE.prepareCards();
            }else if (CardUtil.isUserHasAnyHCEMemberCard()){
                Manager.startScreen(new PurchaseMemberScreen());
            }else{
                Manager.startScreen(new PurchaseAccountScreen());
            }
        }
    }

    private boolean isTutorialFinished() {
        return Storage.getFlag("SECOND_TUTORIAL");
    }

    public static void sortLocaleBaseOnCountryName(List<Locale> locales){
        // Sorts the given list in place by country name in the default locale, ignoring case;
        // locales without a country have an empty name and come first.
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale locale, Locale other) {
                String country1 = locale.getDisplayCountry();
                String country2 = other.getDisplayCountry();
                return country1.compareToIgnoreCase(country2);
            }
        });
    }
}
