/*
 * Stand-in for the payment SDK (not served by any registry): its initializer, which here also
 * holds the stand-in's state. One instance per Application: the wallet data (registration,
 * protocol, properties, cards with their transaction logs, default cards, the callback Intent)
 * is kept in SharedPreferences "mcbp_standin" (cards as Gson JSON under "cards"), so a restart
 * keeps it; listeners, the current card and a prepared payment live only in memory.
 * setup() is not called again once the wallet is registered, so the Application comes from
 * setup() or, lazily, from the running process (ActivityThread.currentApplication()).
 * Callbacks to the app are posted to the main thread.
 */
package com.sylatix.mcbp.init;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.keymanagement.KeyAcquirer;
import com.sylatix.mcbp.lde.services.LdeBusinessLogicService;
import com.sylatix.mcbp.lde.services.LdeMcbpCardService;
import com.sylatix.mcbp.lde.services.LdeRemoteManagementService;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedWalletEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class McbpInitializer {

    private static Application sApplication;
    private static McbpInitializer sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LdeRemoteManagementService ldeRemoteManagementService = new LdeRemoteManagementService();

    /** The card table by digitized card id, in the order the cards were added. */
    public final Map<String, McbpCard> cards = new LinkedHashMap<>();
    public final CopyOnWriteArrayList<MdesCmsDedicatedWalletEventListener> walletListeners = new CopyOnWriteArrayList<>();
    /** The card chosen for the next payment, and the card with a prepared contactless payment. */
    public McbpCard currentCard;
    public McbpCard preparedCard;
    /** Token unique references with a replenish whose callback has not run yet. */
    public final Set<String> replenishing = Collections.synchronizedSet(new HashSet<String>());
    private KeyAcquirer keyAcquirer;

    /** One wallet event, delivered to each listener. */
    public interface WalletEvent {
        void deliver(MdesCmsDedicatedWalletEventListener listener);
    }

    private McbpInitializer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("mcbp_standin", Context.MODE_PRIVATE);
        List<McbpCard> stored = new Gson().fromJson(prefs.getString("cards", "[]"),
                new TypeToken<List<McbpCard>>() { }.getType());
        for (McbpCard card : stored) {
            cards.put(card.getDigitizedCardId(), card);
        }
    }

    public static void setup(Application application, Intent callbackIntent) {
        sApplication = application;
        getInstance().prefs.edit()
                .putString("callbackIntent", callbackIntent.toUri(Intent.URI_INTENT_SCHEME)).apply();
    }

    /** Never null; a new Application (a new process or test) gets a fresh instance loaded from its storage. */
    public static synchronized McbpInitializer getInstance() {
        Context app = currentApplication();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new McbpInitializer(app);
        }
        return sInstance;
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            // falls back to the Application given to setup()
        }
        if (sApplication == null) {
            throw new IllegalStateException("No Application: call McbpInitializer.setup first");
        }
        return sApplication;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /** The Intent given to setup(), which starts the app; null before the first setup(). */
    public Intent getCallbackIntent() {
        String uri = prefs.getString("callbackIntent", null);
        try {
            return uri == null ? null : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    public void saveCards() {
        synchronized (cards) {
            prefs.edit().putString("cards", new Gson().toJson(new ArrayList<>(cards.values()))).apply();
        }
    }

    public void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    /** Delivers the event on the main thread to the listeners registered now. */
    public void notifyWallet(final WalletEvent event) {
        final List<MdesCmsDedicatedWalletEventListener> listeners = new ArrayList<>(walletListeners);
        postToMain(() -> {
            for (MdesCmsDedicatedWalletEventListener l : listeners) {
                event.deliver(l);
            }
        });
    }

    public ArrayList<McbpCard> getCards() {
        synchronized (cards) {
            return new ArrayList<>(cards.values());
        }
    }

    public McbpCard getCard(String digitizedCardId) {
        synchronized (cards) {
            return cards.get(digitizedCardId);
        }
    }

    public McbpCard getCardByTokenUniqueReference(String tokenUniqueReference) {
        for (McbpCard card : getCards()) {
            if (card.getTokenUniqueReference().equals(tokenUniqueReference)) {
                return card;
            }
        }
        return null;
    }

    public DefaultMcbpInitializer.RemoteProtocol getRemoteProtocol() {
        String protocol = prefs.getString("protocol", null);
        return protocol == null ? null : DefaultMcbpInitializer.RemoteProtocol.valueOf(protocol);
    }

    public void setProtocol(DefaultMcbpInitializer.RemoteProtocol protocol) {
        prefs.edit().putString("protocol", protocol.name()).apply();
    }

    /** There is no CMS connection here, so the pinned host and certificate are not used. */
    public void setUpHttpsConnection(String hostName, byte[] certificate) {
    }

    public void putProperty(String key, String value) {
        prefs.edit().putString("property." + key, value).apply();
    }

    public void setKeyAcquirer(KeyAcquirer keyAcquirer) {
        this.keyAcquirer = keyAcquirer;
    }

    /** Asked for new payment keys when a payment used a card's last one; none by default. */
    public KeyAcquirer getKeyAcquirer() {
        return keyAcquirer;
    }

    public LdeRemoteManagementService getLdeRemoteManagementService() {
        return ldeRemoteManagementService;
    }

    // For the in-tree demo code (DemoUtils): the SDK context is the initializer itself.
    public McbpInitializer getSdkContext() {
        return this;
    }

    public Context getApplicationContext() {
        return context;
    }

    public LdeBusinessLogicService getLdeBusinessLogicService() {
        return new LdeBusinessLogicService();
    }

    public LdeMcbpCardService getLdeMcbpCardService() {
        return new LdeMcbpCardService();
    }
}
