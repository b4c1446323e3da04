package com.ralvavio.hce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavio.hce.adapters.CustomSpinnerAdapter;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.registration.CompleteProfile;
import com.ralvavio.hce.screens.registration.ConnectScreen;
import com.ralvavio.hce.screens.registration.RegisterPinScreen;
import com.ralvavio.hce.screens.registration.SigningScreen;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.Random;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the app as Android's launcher would, against the backend stand-in, and waits for its screens. */
public final class WalletTestSupport {

    private WalletTestSupport() {
    }

    /** The backend stand-in on loopback, then MainActivity through its whole start. */
    public static ActivityController<MainActivity> launch() {
        // The app's statics outlive a test: a BankID order left open by another test is not this one's.
        MainActivity.isBankIdInProgress = false;
        BackendServer.ensureStarted();
        if (BackendServer.boundPort() < 0) {
            // Another test JVM on this machine holds the configured port: serve this one's own.
            BackendServer.start(0);
            Manager.JSON_SERVER = "https://127.0.0.1:" + BackendServer.boundPort();
        }
        // Every Android device has an id (the app sends it as its device); Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a61d0b84e75");
        // A new process starts with no card download under way (a test may end during one).
        CardUtil.state = CardUtil.READY;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds (background tasks and the server answer meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + describe());
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    /** Waits until the app shows a screen of the given class. */
    public static <T extends Screen> T waitForScreen(Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(Manager.getCurrentScreen()));
        return screen.cast(Manager.getCurrentScreen());
    }

    /**
     * Lets the app's background tasks finish and hand their results on while this test's activity
     * lives; a task still running at the end of a test would answer into the next one.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current screen's class and the texts that show on it. */
    public static String describe() {
        Screen screen = Manager.getCurrentScreen();
        List<String> texts = new ArrayList<>();
        if (Manager.getActivity() != null) {
            collectTexts(Manager.getActivity().findViewById(R.id.main), texts);
        }
        return (screen == null ? "none" : screen.getClass().getSimpleName()) + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePicture(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A host with NFC and HCE switched on (Robolectric's has neither by default). */
    public static void withNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /** The BankID app on the host: package com.bankid.bus, which the app opens. */
    public static void installBankId() {
        PackageInfo bankId = new PackageInfo();
        bankId.packageName = "com.bankid.bus";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bankId);
    }

    /**
     * The user identifies in the BankID app the app opened and comes back: the app is paused and
     * stopped while BankID shows, then gets the result and resumes, as Android returns to it.
     */
    public static void returnFromBankId(ActivityController<MainActivity> controller) {
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult bankId = activity.getNextStartedActivityForResult();
        while (bankId != null && !"com.bankid.bus".equals(bankId.intent.getPackage())) {
            bankId = activity.getNextStartedActivityForResult();
        }
        if (bankId == null) {
            throw new AssertionError("BankID was not opened; screen: " + describe());
        }
        controller.pause().stop().restart();
        activity.receiveResult(bankId.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        idle();
    }

    /** The wallet PIN the shared sign-up registers: six digits, as the app takes 4 to 8. */
    public static final String PIN = "975310";

    /** Types digits on the app's own numeric keypad (btn10 is the zero key). */
    public static void typeOnKeypad(MainActivity activity, String digits) {
        View keyboard = activity.findViewById(R.id.keyboard);
        for (char c : digits.toCharArray()) {
            int id = c == '0' ? R.id.btn10 : activity.getResources().getIdentifier("btn" + c, "id", activity.getPackageName());
            keyboard.findViewById(id).performClick();
        }
    }

    /** A new valid Swedish personal number (the backend makes one user per number). */
    public static String newPersonalNumber() {
        Random random = new Random();
        String digits = String.format("%02d%02d%02d%03d", 50 + random.nextInt(40), 1 + random.nextInt(12),
                1 + random.nextInt(28), random.nextInt(1000));
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            int d = (digits.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        return "19" + digits + (10 - sum % 10) % 10;
    }

    /**
     * Sign-up through the app: from a fresh start on an NFC phone with BankID, create account, personal
     * number and terms, BankID, the missing profile, the PIN twice, registration and the signing
     * tutorial, to the registered home screen. Returns the running app.
     */
    public static ActivityController<MainActivity> signUp() {
        withNfc();
        installBankId();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        waitForScreen(StartScreen.class);
        activity.findViewById(R.id.create_account_button).performClick();
        waitForScreen(ConnectScreen.class);
        typeOnKeypad(activity, newPersonalNumber());
        ((CheckBox) activity.findViewById(R.id.licence_check_box)).setChecked(true);
        activity.findViewById(R.id.connect_button).performClick();
        waitFor("BankID", () -> MainActivity.isBankIdInProgress);
        returnFromBankId(controller);
        completeSignUp(activity);
        return controller;
    }

    /** Sign-up after the identification: the missing profile, the PIN twice, registration and the signing tutorial, to home. */
    public static void completeSignUp(MainActivity activity) {
        waitFor("the profile or PIN screen", () -> Manager.getCurrentScreen() instanceof CompleteProfile
                || Manager.getCurrentScreen() instanceof RegisterPinScreen);
        if (Manager.getCurrentScreen() instanceof CompleteProfile) {
            Spinner countries = activity.findViewById(R.id.spCompleteProfileCountries);
            waitFor("the profile form", () -> countries.getAdapter() != null && activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
            countries.setSelection(((CustomSpinnerAdapter) countries.getAdapter()).getPositionBasedOnCountryCode("+46"));
            ((EditText) activity.findViewById(R.id.name)).setText("Anna");
            ((EditText) activity.findViewById(R.id.last_name)).setText("Berg");
            ((EditText) activity.findViewById(R.id.email)).setText("anna.berg@example.com");
            ((EditText) activity.findViewById(R.id.phone_nr)).setText("701234567");
            CheckBox licence = activity.findViewById(R.id.licence_check_box);
            licence.setChecked(true);
            // Reached with a keyboard or D-pad, the check box takes the focus
            licence.getOnFocusChangeListener().onFocusChange(licence, true);
            activity.findViewById(R.id.save).performClick();
            waitForScreen(RegisterPinScreen.class);
        }
        activity.findViewById(R.id.pin_input).performClick();
        typeOnKeypad(activity, PIN);
        activity.findViewById(R.id.pin_input_repeat).performClick();
        typeOnKeypad(activity, PIN);
        activity.findViewById(R.id.create_pin_button).performClick();
        waitForScreen(SigningScreen.class);
        activity.findViewById(R.id.access_account_button).performClick();
        waitFor("the home screen", () -> !(Manager.getCurrentScreen() instanceof SigningScreen));
    }
}
