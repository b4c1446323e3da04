/*
 * Styles wallet card views and runs the background sync that refreshes the user's cards from the
 * server. customizeCard fills a card layout's text and icons, taking colors from the CardGraphic
 * in Configuration.cardGraphicList whose id matches the card's graphic id. It then hands off to
 * setupCardBackground, which decodes the graphic and draws it from a pre-draw listener.
 * getCardsFromServer uses the static state field (READY, FETCHING, DONE) to allow one sync at a
 * time and starts a RetrieveCardsFromServerOperation. That task stores the returned user, rewrites
 * the card table and the HCE lists, then sets state to DONE and chooses the next screen. The
 * static walletUser set by the sync feeds the helpers that look up cards by the LOYO, PAY and
 * MEMBER categories.
 */
package com.ralvavio.hce.util;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.exceptions.AlreadyInProcessException;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.InvalidCardStateException;
import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.GetExtraInfo;
import com.ralvavio.hce.card_swipe_adapter.CardListViewAdapter;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.communication.objects.ResponseSync;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.registration.SigningScreen;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.screens.settings.DefaultCardChooser;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.picasso.GrayscaleTransformation;
import com.ralvavio.hce.vo.BinUtil;
import com.ralvavio.hce.vo.CardGraphic;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static members hold the sync state and current user, while drawableBitmap is per instance, so
 * setupCardBackground calls made on one CardUtil share that field.
 */
public class CardUtil {


    private static final String TAG = CardUtil.class.getSimpleName();
    /**
     * Written by setupCardBackground and read later by its pre-draw listener rather than passed
     * in. Each setupCardBackground call resets it to null before decoding, and listeners created
     * on this instance read whatever value it holds when they run.
     */
    private Bitmap drawableBitmap;

    /**
     * Replaced by setWalletUser whenever a sync response carries a user. It stays null until then,
     * and the lookup helpers below return null, false or 0 while it is null.
     */
    private static WalletUser walletUser = null;

    private static boolean syncAlreadyInProgress = false;

    /**
     * READY is only the starting value. getCardsFromServer starts a sync only from READY or DONE
     * and moves to FETCHING, and onPostExecute moves to DONE.
     */
    public static int READY = 0;
    public static int FETCHING = 1;
    public static int DONE = 2;

    public static int state = READY;

    /**
     * Set to true by customizeCard when a regular card has no matching graphic. Nothing in this
     * class clears it.
     */
    public static boolean isNeededToFetchNewGraphics = false;

    /**
     * Keys into the map returned by Manager.categorizedCards and values compared with
     * CardType.getAppCardType.
     */
    public static final String LOYO = "LOYO";
    public static final String PAY = "PAY";
    public static final String MEMBER = "MEMBER";

    /**
     * Shorthand for a regular card, not the leading add-card slot.
     */
    public void customizeCard(RelativeLayout featureLayout, WalletCard card) {
        customizeCard(featureLayout, card, false);
    }

    /**
     * When firstCard is true, the layout is the add-card slot. It gets the add icon and "add card"
     * title, never raises isNeededToFetchNewGraphics, and gets no shade background.
     */
    public void customizeCard(RelativeLayout featureLayout, WalletCard card,
                              boolean firstCard) {

        int textColor = Color.WHITE;
        Log.i(TAG, "Setting cardID: " + card.getId());

        featureLayout.setTag(card.getId());

        CardGraphic cardGraphicToUse = null;
        // No break, so if several graphics share the card's id, the last one in the list is used.
        for (CardGraphic cardGraphic : Configuration.cardGraphicList) {
            if (card.getGraphicId() == cardGraphic.getId()) {
                cardGraphicToUse = cardGraphic;
            }
        }
        // The add-card slot is excluded so that its missing graphic does not request a graphics
        // fetch.
        if (!firstCard && cardGraphicToUse == null) {
            isNeededToFetchNewGraphics = true;
        }

        int shadowColor = Color.BLACK;

        String textColorStringToUse = "#ffffff";

        if (cardGraphicToUse != null) {

            // A null or empty text color on the graphic keeps the default white.
            if (cardGraphicToUse.getTextColor() != null && !cardGraphicToUse.getTextColor().isEmpty()) {
                textColorStringToUse = cardGraphicToUse.getTextColor();
            }
            // Only a StringIndexOutOfBoundsException from parseColor falls back to white here.
            try {
                textColor = Color.parseColor(textColorStringToUse);
            } catch (StringIndexOutOfBoundsException e) {
                textColor = Color.WHITE;
            }


            // Light text gets a black shadow and dark text a white one, as computed by
            // getShadowColor.
            shadowColor = getShadowColor(textColor);


            // Dims the text of inactive, visible, non-add cards: light text (black shadow) becomes
            // light gray and dark text becomes dark gray. This runs only when a graphic was found.
            // Without one, the text stays white with a black shadow.
            if (!card.isActive() && !card.isHidden() && card.getCardType() != BinUtil.CardType.ADD_CARD) {
                if (shadowColor == Color.BLACK) {
                    textColor = Color.parseColor("#FFD7D7D7");
                } else {
                    textColor = Color.parseColor("#FF282828");
                }
            }

        }

        // Cardholder name
        TextView cardHolderTextView = (TextView) featureLayout
                .findViewById(R.id.card_holder);

        String cardHolder = card.getCardHolderName();

        cardHolderTextView.setText(cardHolder);
        cardHolderTextView.setTextColor(textColor);
        cardHolderTextView.setShadowLayer(1f, 2f, 2f, shadowColor);

        // Pan
        String panWithSpaces = card.getTruncatedCardNr().substring(0, 4)
                + " "
                + card.getTruncatedCardNr().substring(4, 8)
                + " "
                + card.getTruncatedCardNr().substring(8, 12)
                + " "
                + card.getTruncatedCardNr().substring(12,
                card.getTruncatedCardNr().length());
        // The number is split into four-character groups before this line, e.g. "1234567890123456"
        // becomes "1234 5678 9012 3456". The last group takes every character from index 12 on.
        // getTruncatedCardNr must be at least 12 characters long or substring throws. The grouped
        // text is stored on the card and read back for the view.
        card.setPanWithSpaces(panWithSpaces);
        TextView panHolderTextView = (TextView) featureLayout
                .findViewById(R.id.pan);

        String panHolder = card.getPanWithSpaces();

        panHolderTextView.setText(panHolder);
        panHolderTextView.setTextColor(textColor);
        panHolderTextView.setShadowLayer(1f, 2f, 2f, shadowColor);

        // A null year gives an empty year part. Years above 99 keep their last two digits, so 2027
        // becomes "27".
        String cardExpireYearString = card.getExpYear() == null ? ""
                : String.valueOf(card.getExpYear());

        if (card.getExpYear() != null && card.getExpYear() > 99) {
            cardExpireYearString = cardExpireYearString
                    .substring(cardExpireYearString.length() - 2);
        }

        // A month of 9 or less is zero-padded, and so is a year of 9 or less. For example, month 3
        // and year 2027 give "03/27", and month 11 and year 5 give "11/05". getExpMonth must not
        // be null.
        String cardExpirationString = (((card.getExpMonth() > 9) ? card
                .getExpMonth().toString() : ("0" + card.getExpMonth()
                .toString())) + "/")
                + ((card.getExpYear() != null && card.getExpYear() <= 9) ? "0" + cardExpireYearString
                : cardExpireYearString);

        // Expiration month/year
        TextView cardExpirationTextView = (TextView) featureLayout
                .findViewById(R.id.card_expire_month_year_value_text_view);

        cardExpirationTextView.setText(cardExpirationString);
        cardExpirationTextView.setTextColor(textColor);
        cardExpirationTextView.setShadowLayer(1f, 2f, 2f, shadowColor);


        TextView cardValidThruTextView = (TextView) featureLayout
                .findViewById(R.id.card_valid_thru_text_view);
        cardValidThruTextView.setTextColor(textColor);


        TextView cardValidMonthYearTextView = (TextView) featureLayout
                .findViewById(R.id.card_valid_month_year_text_view);
        cardValidMonthYearTextView.setTextColor(textColor);


        ImageView cardBackground = (ImageView) featureLayout
                .findViewById(R.id.card_image);

        // cardGraphicToUse may be null. The background then falls back to the bundled design_card
        // drawable.
        setupCardBackground(cardBackground, card, cardGraphicToUse, firstCard);





        panHolderTextView.setTag(true);


        // A non-null alias is shown even when it is empty. For the first card, the block further
        // down overwrites this view with the add-card title.
        if (card.getAlias() != null) {
            TextView cardAliasTextView = (TextView) featureLayout
                    .findViewById(R.id.card_alias_text_view);
            cardAliasTextView.setText(card.getAlias());
            cardAliasTextView.setVisibility(View.VISIBLE);
            cardAliasTextView.setTextColor(textColor);
            cardAliasTextView.setShadowLayer(1f, 2f, 2f, shadowColor);
        } else {
            TextView cardAliasTextView = (TextView) featureLayout
                    .findViewById(R.id.card_alias_text_view);
            cardAliasTextView.setVisibility(View.GONE);
        }



        ImageView cardIconImageView = (ImageView) featureLayout
                .findViewById(R.id.card_icon_image_View);
        // The brand icon is set to GONE here, and no later branch in this method makes it visible.
        cardIconImageView.setVisibility(View.GONE);
        if (Configuration.retrieveConfigurationResponseWs != null && Configuration.retrieveConfigurationResponseWs.isHideCardBrandLogoOnProvisionedCards() && card.isProvisioned()) {
            cardIconImageView.setVisibility(View.GONE);
        }


        // The add icon opens AddCardScreen with a PurchaseScreen passed in and hides the tabs. The
        // alias view is reused as the title.
        if (firstCard) {
            // if firstCard show add card icon
            ImageView cardAddCardAndHCEImageView = (ImageView) featureLayout
                    .findViewById(R.id.card_add_icon_image_view);
            cardAddCardAndHCEImageView.setVisibility(View.VISIBLE);

            cardAddCardAndHCEImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Manager.startScreen(new AddCardScreen(new PurchaseScreen()));
                    Manager.hideTabs();
                }
            });

            // "Add card" title.
            TextView cardAliasTextView = (TextView) featureLayout
                    .findViewById(R.id.card_alias_text_view);
            cardAliasTextView.setText(Manager.getText(R.string.add_card_title));
            cardAliasTextView.setVisibility(View.VISIBLE);


            cardIconImageView.setVisibility(View.GONE);

        }

        Log.i(TAG, "hce_icon_image_view check" + String.valueOf((firstCard == false && card.getCard() != null && card.getMcbpCard() != null)));

        // The HCE icon is shown only on regular cards that have both a card and an MCBP card.
        // Visibility is set in both branches.
        if (firstCard == false && card.getCard() != null && card.getMcbpCard() != null) {
            // show HCE icon for cards with a payment container
            ImageView cardAddCardAndHCEImageView = (ImageView) featureLayout
                    .findViewById(R.id.hce_icon_image_view);
            cardAddCardAndHCEImageView.setVisibility(View.VISIBLE);

        } else {
            ImageView cardAddCardAndHCEImageView = (ImageView) featureLayout
                    .findViewById(R.id.hce_icon_image_view);
            cardAddCardAndHCEImageView.setVisibility(View.GONE);
        }


        // This method can make the banner visible but never hides it. Preferred cards show it with
        // whatever text it already holds.
        if (card.isPreferred()) {
            RelativeLayout cardDefaultBannerRelativeLayout = (RelativeLayout) featureLayout
                    .findViewById(R.id.card_default_banner_relative_layout);
            cardDefaultBannerRelativeLayout.setVisibility(View.VISIBLE);
        }
        // Set if the token is suspended.
        if (card.getToken() != null && card.getToken().getStatus() != null && card.getToken().getStatus().equals("SUSPENDED")) {
            RelativeLayout cardDefaultBannerRelativeLayout = (RelativeLayout) featureLayout
                    .findViewById(R.id.card_default_banner_relative_layout);
            TextView suspendedTextView = (TextView) cardDefaultBannerRelativeLayout.findViewById(R.id.card_banner_text);
            suspendedTextView.setText(Manager.getText(R.string.singlecard_suspended));
            cardDefaultBannerRelativeLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the suspended check, so a card that is both suspended and hidden shows the
        // hidden text.
        if (card.isHidden()) {
            RelativeLayout cardDefaultBannerRelativeLayout = (RelativeLayout) featureLayout
                    .findViewById(R.id.card_default_banner_relative_layout);
            TextView suspendedTextView = (TextView) cardDefaultBannerRelativeLayout.findViewById(R.id.card_banner_text);
            suspendedTextView.setText(Manager.getText(R.string.singlecard_hidden));
            cardDefaultBannerRelativeLayout.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Decoding happens right away on the calling thread, but drawing waits for the view's next
     * pre-draw. The Boolean tag on cardBackground tracks whether that draw setup has run: false
     * here, true once the listener finishes.
     */
    public void setupCardBackground(final ImageView cardBackground, final WalletCard card,
                                    final CardGraphic cardGraphic, final boolean firstCard) {
        cardBackground.setTag(false);
        Log.i(TAG, "Is MDES token received? " + card.isMdesTokenReceived() + " what about the other check?" + String.valueOf((!card.isActive() && !card.isHidden() && card.getCardType() != BinUtil.CardType.ADD_CARD)));
        // A card counts as inactive if it is inactive, visible and not the add card, or if no
        // token has been received yet. So an active card still waiting for its token is drawn
        // faded.
        final boolean unActive = (!card.isActive() && !card.isHidden() && card.getCardType() != BinUtil.CardType.ADD_CARD) || !card.isMdesTokenReceived();
        // Remove old drawable bitmap
        drawableBitmap = null;
        Log.i(TAG, "CardGraphic's size: " + Configuration.cardGraphicList.size());

        if (cardGraphic != null) {

            try {

                if (card.getGraphicId() == cardGraphic.getId()) {

                    // Decodes only when the graphic id still matches and the byte array is
                    // non-empty. Otherwise drawableBitmap stays null and the default drawable is
                    // used.
                    if (cardGraphic.getImageByteArray() != null && cardGraphic.getImageByteArray().length > 0) {

                        // The first decode stores a mutable ARGB_8888 copy on the CardGraphic.
                        // Later decodes of the same graphic write into that bitmap's memory
                        // through inBitmap, which requires inMutable. In that case drawableBitmap
                        // is the reusable bitmap object itself.
                        if (cardGraphic.getReusableBitmap() != null) {
                            // Reuse the previous bitmap's memory to decode this bitmap
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inBitmap = cardGraphic.getReusableBitmap();
                            options.inMutable = true;
                            drawableBitmap = BitmapFactory.decodeByteArray(cardGraphic.getImageByteArray(), 0,
                                    cardGraphic.getImageByteArray().length, options);
                        } else {
                            drawableBitmap = BitmapFactory.decodeByteArray(cardGraphic.getImageByteArray(), 0,
                                    cardGraphic.getImageByteArray().length);
                            cardGraphic.setReusableBitmap(drawableBitmap.copy(Bitmap.Config.ARGB_8888, true));
                        }
                    }
                }
            } catch (Exception e) {
                // Decode failures are only logged. If no bitmap was assigned, the listener falls
                // back to design_card.
                Crashlytics.log(Log.ERROR, "Card Util", "Cannot decode drawable Bitmap from cardGraphic\n" + e.getMessage());
                e.printStackTrace();
            }
        }


        ViewTreeObserver obs = cardBackground.getViewTreeObserver();


        // onPreDraw runs before every frame. The tag check at its start limits the real work to
        // once per setupCardBackground call, and returning true lets each frame proceed.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                if ((boolean) cardBackground.getTag()) {
                    return  true;
                }

                if (drawableBitmap == null) {

                    // Without a decoded graphic, Picasso loads design_card resized to 302 by 190
                    // density pixels. A grayscale transformation is added for hidden or inactive
                    // cards, but never for the add card.
                    if ((card.isHidden() || unActive) && card.getCardType() != BinUtil.CardType.ADD_CARD) {

                        List<Transformation> transformations = new ArrayList<>();
                        transformations.add(new GrayscaleTransformation(Picasso.with(Manager.getActivity())));



                        final int width = DeviceUtil.getDensityPixels(302);
                        final int height = DeviceUtil.getDensityPixels(190);

                        Picasso.with(Manager.getActivity())
                                .load(R.drawable.design_card)
                                .transform(transformations)
                                .resize(width, height)
                                .into(cardBackground, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        Crashlytics.log(Log.ERROR, "CardUtil", "1Cannot load image into card for size w:" + width + " h:" + height);
                                    }
                                });
                    } else {

                        final int width = DeviceUtil.getDensityPixels(302);
                        final int height = DeviceUtil.getDensityPixels(190);

                        Picasso.with(Manager.getActivity())
                                .load(R.drawable.design_card)
                                .resize(width, height)
                                .into(cardBackground, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        Crashlytics.log(Log.ERROR, "CardUtil", "2Cannot load image into card for size w:" + width + " h:" + height);
                                    }
                                });

                    }

                } else {

                    // The decoded graphic is scaled to the same 302 by 190 density pixels and
                    // wrapped with corners rounded by a 15 dp radius. Hidden or inactive cards get
                    // alpha 160 of 255 and saturation 0, which makes them faded and gray. Active
                    // cards get the filter cleared and full alpha, so an earlier faded look does
                    // not remain.
                    int width = DeviceUtil.getDensityPixels(302);
                    int height = DeviceUtil.getDensityPixels(190);
                    Bitmap scaled = Bitmap.createScaledBitmap(drawableBitmap, width, height, true);
                    RoundedCornerDrawable roundedCornerDrawable = new RoundedCornerDrawable(scaled, DeviceUtil.getDensityPixels(15), 0);



                    ColorMatrix matrix;
                    ColorMatrixColorFilter cf;
                    if (unActive || card.isHidden()) {

                        // Faded grayscale for inactive or hidden cards
                        roundedCornerDrawable.setAlpha(160);

                        matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        cf = new ColorMatrixColorFilter(matrix);
                        roundedCornerDrawable.setColorFilter(cf);
                    } else {

                        roundedCornerDrawable.setColorFilter(null);
                        roundedCornerDrawable.setAlpha(255);
                    }

                    cardBackground.setImageDrawable(roundedCornerDrawable);
                }

                // The card_shade background goes behind regular cards only.
                if (!firstCard) {
                    // Fade background
                    cardBackground
                            .setBackgroundResource(R.drawable.card_shade);
                }

                // Marks setup as done so later pre-draw calls return at the tag check.
                cardBackground.setTag(true);

                // The listener is removed only on the PurchaseScreen or when the card has no token
                // yet. Otherwise it stays registered and returns early because of the tag.
                if (Manager.getCurrentScreen().getClass() == PurchaseScreen.class || card.isMdesTokenReceived() == false) {
                    cardBackground.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }





    /**
     * Adds a signed offset to position and wraps it into the collection once. With size 5,
     * position 3 and offset 4 give 7, which wraps to 2. Position 1 and offset -3 give -2, which
     * wraps to 3. Because the wrap happens once, the result is in range only when position plus
     * offset lies between -size and 2*size-1. With an empty collection, a non-negative sum is
     * returned unchanged.
     */
    public static int getLegalIndex(int position, int desiredIndex,
                                    ArrayList collection) {
        int calculatedIndex = position;
        if (desiredIndex > 0) {

            calculatedIndex = position + desiredIndex;

        } else if (desiredIndex < 0) {
            calculatedIndex = position - Math.abs(desiredIndex);
        }

        if (calculatedIndex >= collection.size()) {
            calculatedIndex = calculatedIndex - collection.size();
        } else if (calculatedIndex < 0) {
            calculatedIndex = collection.size() - Math.abs(calculatedIndex);
        }

        return calculatedIndex;
    }

    /*
     * If showLoading is true, then a spinning loading icon will appears
     */
    public static void getCardsFromServer(CardListViewAdapter cardListViewAdapter, boolean endOfRegistrationSync, Screen myCardsScreen, boolean showLoading) {
        // A call made while state is FETCHING starts nothing. It may only raise the perform-sync
        // flag in the else branch.
        if (state == READY || state == DONE) {
            Log.i(TAG, "Setting the CardUtilState to fetching!");
            state = FETCHING;
            // Picks the task constructor, which decides what onPostExecute does. The plain form is
            // used when nothing is passed. The end-of-registration form wins over any adapter or
            // screen. A screen without an adapter is used only while the current screen is
            // PaymentCardsScreen or DefaultCardChooser. If it is neither, no task is started.
            if (cardListViewAdapter == null && !endOfRegistrationSync && myCardsScreen == null) {
                new RetrieveCardsFromServerOperation(showLoading)
                        .execute();
            } else if (endOfRegistrationSync) {

                new RetrieveCardsFromServerOperation(true, showLoading).execute();
            } else if (cardListViewAdapter == null && myCardsScreen != null) {
                if (myCardsScreen != null && Manager.getCurrentScreen().getClass()
                        .equals(PaymentCardsScreen.class)) {
                    new RetrieveCardsFromServerOperation((PaymentCardsScreen) myCardsScreen, showLoading).execute();
                } else if (myCardsScreen != null && Manager.getCurrentScreen().getClass()
                        .equals(DefaultCardChooser.class)) {
                    Log.i(TAG, "Default card chooser, need to start RetrieveCardsFromServerOperation");
                    new RetrieveCardsFromServerOperation((DefaultCardChooser) myCardsScreen, showLoading)
                            .execute();
                }
            } else {
                // With an adapter, the task runs on the default serial executor if a screen was
                // also given. Otherwise it runs on THREAD_POOL_EXECUTOR, so it need not wait for
                // other queued AsyncTasks.
                if (myCardsScreen != null) {
                    new RetrieveCardsFromServerOperation(cardListViewAdapter, showLoading)
                            .execute();
                } else {
                    new RetrieveCardsFromServerOperation(cardListViewAdapter, showLoading)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Make sure we have ExtraInfo.
            new GetExtraInfo().execute();
        } else {
            Log.i(TAG, "Already downloading cards");


            // While a sync is running, a request from a screen, or any request made while
            // PaymentCardsScreen is showing, only sets Manager's perform-sync flag.
            if(myCardsScreen != null || Manager.getCurrentScreen().getClass() == PaymentCardsScreen.class) {
                Manager.setPerformSync(true);
            }


        }
    }

    /**
     * True from the moment getCardsFromServer starts a sync until onPostExecute sets DONE.
     */
    public static boolean isCardsDownloading() {
        return state == FETCHING;
    }

    /**
     * Runs the sync off the UI thread, updates the shared user and card lists, and routes the UI
     * in onPostExecute. doInBackground always returns null, and the result is not used.
     */
    public static class RetrieveCardsFromServerOperation extends
            AsyncTask<String, Void, String> {
        /**
         * Notified and then set to null in onPostExecute, which skips the purchase and screen
         * routing.
         */
        CardListViewAdapter cardListViewAdapter;

        ResponseSync responseSync;

        boolean startNewMyCardsScreen = false;
        Screen myCardsScreen;

        boolean endOfRegistrationSync = false;

        /**
         * Set when the response's missing-info list contains NEED_SIGN. onPostExecute then shows
         * only the licence dialog and skips routing and returnFromSync.
         */
        boolean needSign = false;

        private boolean showLoading;

        public RetrieveCardsFromServerOperation(
                CardListViewAdapter cardListViewAdapter, boolean showLoading) {
            this.cardListViewAdapter = cardListViewAdapter;
            this.endOfRegistrationSync = false;
            this.showLoading = showLoading;
        }

        /**
         * endOfRegistrationSync keeps its default of false with this constructor.
         */
        public RetrieveCardsFromServerOperation(Screen myCardsScreen, boolean showLoading) {
            this.myCardsScreen = myCardsScreen;
            this.showLoading = showLoading;
        }

        public RetrieveCardsFromServerOperation(boolean showLoading) {
            this.cardListViewAdapter = null;
            this.endOfRegistrationSync = false;
            this.showLoading = showLoading;
        }

        public RetrieveCardsFromServerOperation(boolean endOfRegistrationSync, boolean showLoading) {
            this.endOfRegistrationSync = endOfRegistrationSync;
            this.showLoading = showLoading;
        }

        @Override
        protected String doInBackground(String... params) {


            // The instance and provider ids are registered with McbpInitializer before the sync
            // request is sent.
            McbpInitializer mcbpInitializer = McbpInitializer.getInstance();
            mcbpInitializer.putProperty("paymentAppInstanceId", DeviceUtil.getDeviceID());
            mcbpInitializer.putProperty("paymentAppProviderId", Manager.getText(R.string.PAYMENT_APP_PROVIDER_ID));




            // A null response leaves walletUser unchanged and skips the card refresh.
            // onPostExecute later reports it with error code 0.
            responseSync = Communication.sync();
            if (responseSync != null && responseSync.getUser() != null) {
                if (responseSync.getMissingInfo() != null && responseSync.getMissingInfo().size() > 0) {
                    if (responseSync.getMissingInfo().contains("NEED_SIGN")) {
                        needSign = true;
                    }

                }
                setWalletUser(responseSync.getUser());
            }

            // The card refresh needs a response with a user and a non-null card list. An empty
            // list still wipes the table.
            if (responseSync != null && responseSync.getUser() != null && responseSync.getUser().getCards() != null && responseSync.getUser().getCards().size() >= 0) {

                // The walletCard table is emptied and then refilled with each server card and its
                // token unique reference, which is null when the card has no token.
                CardDatabaseHelper cardDatabaseHelper = new CardDatabaseHelper(Manager.getActivity());

                //Remove all cards in DB
                cardDatabaseHelper.deleteTable("walletCard");

                // Server cards are merged into the current HCE list using contains, which relies
                // on WalletCard.equals. Local cards missing from the response stay in the list,
                // and duplicates are not added twice.
                ArrayList<WalletCard> allCardsToChangeTo = HCE.getCards();

                ArrayList<WalletCard> masterPassCards = new ArrayList<>();

                for (WalletCard card : responseSync.getUser().getCards()) {




                    // Each server card gets its layout created before it is stored anywhere.
                    card.createLayout(false);
                    masterPassCards.add(card);
                    //Check if the current HCE list contains the card received from server.
                    //if not add it.
                    if (!allCardsToChangeTo.contains(card)) {
                        allCardsToChangeTo.add(card);
                    }
                    String cardUniqueRef = null;

                    if (card.getToken() != null){
                        Log.i(TAG, "This is the token data: " + card.getToken().getId() + " " + card.getToken().getStatus() + " " + card.getToken().getTokenUniqueReference());

                        cardUniqueRef = card.getToken().getTokenUniqueReference();
                    }
                    else{
                        Log.i(TAG, "Did not get token from mastercard");
                    }

                    //Add every card again with its latest token reference.
                    cardDatabaseHelper.addWalletCard(card, cardUniqueRef);
                }
                HCE.setAllCards(allCardsToChangeTo);



                //Replenish SUKs for digitized cards running low on payments.
                for (WalletCard card : HCE.getCards()) {
                    // Only cards with a digitized card id are checked, and those must have a
                    // non-null MCBP card. If the token lookup throws InvalidInput, the token stays
                    // null and is still passed to the card API.
                    if (card.getDigitizedCardId() != null) {
                        Log.i(TAG, "Card id : " + card.getDigitizedCardId());
                        String getTokenValue = null;
                        Log.i(TAG, "Getting token by this getDigitizedCardId" + card.getDigitizedCardId());
                        try {

                            getTokenValue = McbpInitializer.getInstance().getLdeRemoteManagementService().getTokenUniqueReferenceFromCardId(card.getDigitizedCardId());
                            Log.i(TAG, "Get token value : " + getTokenValue);
                        } catch (InvalidInput invalidInput) {
                            invalidInput.printStackTrace();
                        }
                        // Five or fewer payments left triggers replenishment. For example, 5 left
                        // replenishes and 6 does not.
                        if (card.getMcbpCard().numberPaymentsLeft() <= 5) {
                            Log.i(TAG, "Replenish SUK\u00b4s for this token : " + getTokenValue + " has this many SUK\u00b4s : " + card.getMcbpCard().numberPaymentsLeft());
                            try {
                                // If replenishing fails with InvalidCardStateException, the card
                                // is activated and replenishing is retried once. An
                                // AlreadyInProcessException from any of these calls is printed and
                                // otherwise ignored.
                                try {
                                    McbpCardApi.replenishForCard(getTokenValue);
                                } catch (InvalidCardStateException e) {
                                    Log.i(TAG, "Activating card before getting suks");
                                    McbpCardApi.activateCard(getTokenValue);
                                    try {
                                        McbpCardApi.replenishForCard(getTokenValue);
                                    } catch (InvalidCardStateException e2) {
                                        e2.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            } catch (AlreadyInProcessException e) {
                                e.printStackTrace();
                            }


                        } else {
                            Log.i(TAG, "We have enough suks left on this token : " + card.getMcbpCard().numberPaymentsLeft());
                        }
                    } else {
                        Log.i(TAG, "This card have no token");
                    }
                }
                // Holds only the cards returned by this sync, not the merged list.
                HCE.setMasterPassCards(masterPassCards);
            }

            // prepareCards is skipped when the NO_NFC flag is stored.
            if (!Storage.getFlag("NO_NFC")) {
                Log.i(TAG, "Preparing cards, getting a fresh list, if this has been updated from MDES2");
                HCE.prepareCards();
            }

            // && binds tighter than ||. The branch runs when the response is non-null, push
            // purchase has not started, checkout is available and bank id is not done, or whenever
            // push purchase has already started.
            if (responseSync != null && !Manager.isPushPurchaseStared() &&
                    responseSync.isCheckoutAvailable() && !PurchaseUtil.isBankIdDone() || Manager.isPushPurchaseStared()) {
                Log.i(TAG, "Purchase available: " + (responseSync != null && responseSync.isCheckoutAvailable()));
                Manager.setPushPurchaseStarted(true);
                // The purchase type is read before startPurchase and written back after it, so
                // MASTERPASS_ON_PHONE survives the restart. Any other type becomes MASTERPASS.
                boolean masterpassOnPhone = false;
                if (PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE)) {
                    masterpassOnPhone = true;
                }
                PurchaseUtil.startPurchase(123L, "Masterpass store", "752");


                if (masterpassOnPhone) {
                    PurchaseUtil.setPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE);
                } else {
                    PurchaseUtil.setPurchaseType(PurchaseUtil.MASTERPASS);
                }
                NotificationManager nMgr = (NotificationManager) Manager.getActivity().getSystemService("notification");
                nMgr.cancelAll();

            }


            // Manager receives the response even when it is null.
            Manager.latestSyncResponse(responseSync);


            return null;
        }

        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after doInBackground, whatever the outcome.
            AddCardScreen.isSyncNeeded = false;

            int errorCode = 0;
            if (responseSync == null) {
                //error code 0
                Manager.showDialog(CommunicationHelper.getMessageFromStatusCode(errorCode));
            }

            Manager.canHandleResponseError(responseSync);

            Log.i(TAG, "Setting the CardUtilState to done!");
            // state is set to DONE before routing, so screens opened below can start a new sync.
            state = DONE;

            // The licence dialog replaces all routing, including returnFromSync.
            if (needSign) {
                Log.i(TAG, "User needs to sign");

                DialogUtil.showNewLicenceDialog(Manager.getCurrentScreen());

            } else {

                // Routes in this order: a waiting adapter, then a pending purchase not yet through
                // bank id, then end of registration, then card screens.
                if (cardListViewAdapter != null) {
                    cardListViewAdapter.notifyDataSetChanged();
                    cardListViewAdapter = null;
                } else {
                    if ((PurchaseUtil.getPurchaseType() == PurchaseUtil.MASTERPASS
                            || PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE))
                            && !PurchaseUtil.isBankIdDone()) {
                        Log.i(TAG, "Handle payment from CardUtil");
                        PurchaseUtil.setPurchaseInformationDownloaded(false);
                        PurchaseUtil.handlePayment();
                    } else if (endOfRegistrationSync && (Manager.getCurrentScreen().getClass() != PurchaseScreen.class &&
                            Storage.getFlag("NO_NFC") || !Storage.getFlag("NO_NFC"))) {
                        // This branch is reached for end-of-registration syncs when NO_NFC is not
                        // set, or when it is set and the current screen is not PurchaseScreen.
                        // Without the SECOND_TUTORIAL flag the signing screen opens. With it,
                        // loading is hidden and Manager chooses the screen.
                        if (!Storage.getFlag("SECOND_TUTORIAL")) {
                            Manager.startScreen(new SigningScreen());
                        } else {
                            Manager.hideLoading();
                            Manager.showAppropriateScreen();
                        }
                    } else if (myCardsScreen != null || Manager
                            .getCurrentScreen().getClass() == PaymentCardsScreen.class) {
                        // Falls back to the current PaymentCardsScreen when no screen was passed.
                        // The reference is then cleared and the perform-sync flag is raised, the
                        // same flag set for a request that arrives during a sync.
                        if (myCardsScreen == null) {
                            myCardsScreen = (PaymentCardsScreen) Manager.getCurrentScreen();
                        }


                        myCardsScreen = null;
                        Manager.setPerformSync(true);

                    } else if (Manager.getCurrentScreen()
                            .getClass() == PaymentCardsScreen.class) {
                        PaymentCardsScreen myCards = (PaymentCardsScreen) Manager
                                .getCurrentScreen();
                        myCards.setPageLoaded(true);


                    }
                }

                // Reports success only for a non-null, successful response. The code is the
                // server's status code, or 0 when the response or its code is null.
                Manager.getCurrentScreen().returnFromSync(
                        responseSync != null && responseSync.isSuccessfull(),
                        responseSync != null && responseSync.getStatusCodeFromServer() != null ? responseSync.getStatusCodeFromServer() : errorCode);

            }
        }

        @Override
        protected void onPreExecute() {
            // When showLoading is true, the action bar and tabs are hidden and the loading view is
            // shown before the background work starts.
            if (showLoading) {
                Manager.hideActionBar();
                Manager.hideTabs();
                Manager.showLoading();
            }

        }

    }

    public static WalletUser getWalletUser() {
        return walletUser;
    }

    /*
       Returns an interger which represents the users cards sorted by: LOYO, PAYMENT and MEMBER
       Only LOYO, PAY and MEMBER is supported.
        1 = LOYO
        2 = PAYMENT
        3 = MEMBER
         0 = no cards at all
     */
    public static int getWalletUserCategorized() {
        // Categories are checked in a fixed order, LOYO then PAY then MEMBER, so a user with
        // payment and member cards gets 2. A non-empty map must contain all three keys.
        if (getWalletUser() != null && getWalletUser().getCards() != null && Manager.getCardTypesFromSP() != null) {
            HashMap<String, List<WalletCard>> userListCategorized = Manager.categorizedCards(getWalletUser().getCards(),Manager.getCardTypesFromSP());
            if (userListCategorized.isEmpty() == false) {


                if (userListCategorized.get(CardUtil.LOYO).isEmpty() == false) {
                    return 1;
                } else if (userListCategorized.get(CardUtil.PAY).isEmpty() == false) {
                    return 2;
                } else if (userListCategorized.get(CardUtil.MEMBER).isEmpty() == false) {
                    return 3;
                }
            }
        }


        return 0;
    }


    /**
     * Looks in the synced user's cards, not the HCE lists.
     */
    public static boolean isUserHasAnyLoyoCard() {
        if (getWalletUser() != null && getWalletUser().getCards() != null) {
            return !Manager.categorizedCards(getWalletUser().getCards(), Manager.getCardTypesFromSP()).get(CardUtil.LOYO).isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Compares each card's graphic id with the given id. graphicIdLong must not be null.
     */
    public static boolean isUserHasCardBasedOnGraphics(ArrayList<WalletCard> walletCards, Long graphicIdLong) {
        boolean isUserHasCard = false;
        for (int i = 0; i < walletCards.size(); i++) {
            if (walletCards.get(i).getGraphicId() == graphicIdLong.longValue()) {
                isUserHasCard = true;
            }
        }
        return isUserHasCard;
    }


    /**
     * Copies into an ArrayList because getCardsByType takes one. Keeps only active, visible cards
     * of the type and calls createLayout(false) on each one it keeps. Card types must be stored,
     * or getCardsByType returns null.
     */
    public static ArrayList<WalletCard> getFilteredCardByTypeFromList(String type, List<WalletCard> allCards) {
        ArrayList<WalletCard> arrayAllCards = new ArrayList<WalletCard>();
        ArrayList<WalletCard> filteredCards = new ArrayList<WalletCard>();
        arrayAllCards.addAll(allCards);
        ArrayList<WalletCard> cardsByType = getCardsByType(type, arrayAllCards);
        for (WalletCard walletCard : cardsByType) {
            if (walletCard.isActive() && !walletCard.isHidden()) {
                walletCard.createLayout(false);
                filteredCards.add(walletCard);
            }
        }
        return filteredCards;
    }


    /**
     * Returns the first LOYO card from HCE.getCards. getLoyoCard does the same over
     * HCE.getAllCards.
     */
    public static WalletCard getHCELoyoCard() {
        List<WalletCard> loyoCards = getCardsByType(CardUtil.LOYO, HCE.getCards());
        if (loyoCards != null && loyoCards.size() > 0) {
            return loyoCards.get(0);
        }
        return null;
    }

    /*
    Getting loyo cards from the hce card list.
    */
    public static WalletCard getLoyoCard() {
        List<WalletCard> loyoCards = getCardsByType(CardUtil.LOYO, HCE.getAllCards());
        if (loyoCards != null && loyoCards.size() > 0) {
            return loyoCards.get(0);
        }
        return null;
    }

    public static boolean hasUserLoyoCard() {

        return getLoyoCard() != null;
    }

    public static boolean hasUserPaymentCards() {

        return hasUserCardsOfType(CardUtil.PAY);
    }

    public static boolean hasUserStoreCards() {

        return hasUserCardsOfType(CardUtil.MEMBER);
    }

    /**
     * Returns false when card types are missing or the category is empty.
     */
    public static boolean hasUserCardsOfType(final String cardType) {
        ArrayList<WalletCard> cards = getCardsByType(cardType, HCE.getAllCards());

        return cards != null && cards.size() > 0;
    }

    /*
        if user has any already added and activated
    */
    public static boolean isUserHasAnyHCELoyoCard() {
        ArrayList<WalletCard> loyoCards = getCardsByType(CardUtil.LOYO, HCE.getCards());
        return loyoCards != null && loyoCards.size() > 0;
    }


    /*
        if user has any already added and activated
    */
    public static boolean isUserHasAnyHCEPaymentCard() {
        ArrayList<WalletCard> paymentCards = getCardsByType(CardUtil.PAY, HCE.getCards());
        return paymentCards != null && paymentCards.size() > 0;
    }


    public static boolean isUserHasAnyHCEMemberCard() {
        ArrayList<WalletCard> memberCards = getCardsByType(CardUtil.MEMBER, HCE.getCards());
        return memberCards != null && memberCards.size() > 0;
    }

    /**
     * Returns null when no card types are stored, the map is null or the key is missing. The cast
     * assumes categorizedCards stores ArrayList values.
     */
    public static ArrayList<WalletCard> getCardsByType(String type, ArrayList<WalletCard> allCards) {
        if (Manager.getCardTypesFromSP() == null || Manager.getCardTypesFromSP().size() == 0) {
            return null;
        } else {
            HashMap<String, List<WalletCard>> cardMap = Manager.categorizedCards(allCards, Manager.getCardTypesFromSP());
            if (cardMap != null) {
                return (ArrayList<WalletCard>) cardMap.get(type);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns null for a null user, a user with no cards or a user with no LOYO card. Otherwise it
     * returns the first LOYO card in category order.
     */
    public static WalletCard getLoyoCard(WalletUser walletUser) {

        if (walletUser != null) {
            ArrayList<WalletCard> findUsersloyoCards = walletUser.getCards();
            if (findUsersloyoCards != null && findUsersloyoCards.size() != 0) {
                List<WalletCard> listLoyoCards = getCardsByType(LOYO, findUsersloyoCards);
                if (listLoyoCards != null && listLoyoCards.size() != 0) {
                    return listLoyoCards.get(0);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static WalletCard getLoyoCardForCurrentUser() {
        WalletUser currentUser = getWalletUser();

        return getLoyoCard(currentUser);
    }

    /**
     * The card's graphic id is cast to int before the comparison. The first card type whose
     * graphic id matches is returned, and types without a graphic are skipped.
     */
    public static CardType getCardType(WalletCard card) {

        List<CardType> modelCartTypeList = Manager.getCardTypesFromSP();
        if (modelCartTypeList != null) {
            int cardGraphicId = (int) card.getGraphicId();
            for (CardType modelCardType : modelCartTypeList) {
                if (modelCardType.getGraphic() != null
                        && modelCardType.getGraphic().getId().intValue() == cardGraphicId) {
                    return modelCardType;
                }
            }
        }

        return null;
    }

    /**
     * Collects card types of the given category that the user does not hold (matched by graphic
     * id), that have a non-empty urlId and that allow applying. Returns null, not an empty list,
     * when types, user or cards are missing. Each card type must have a graphic.
     */
    public static ArrayList<CardType> getCardsToApply(String appCardType) {
        ArrayList<CardType> cardsToApply = new ArrayList<>();

        List<CardType> cardTypes = Manager.getCardTypesFromSP();
        WalletUser wallet = getWalletUser();
        if (cardTypes != null && wallet != null) {
            ArrayList<WalletCard> allCards = wallet.getCards();
            if (allCards != null) {
                for (CardType cardType : cardTypes) {
                    // if the user has no card add the card.
                    Integer graphicId = cardType.getGraphic().getId();
                    Long graphicIdLong = (long) graphicId.intValue();
                    if (!isUserHasCardBasedOnGraphics(allCards, graphicIdLong)
                            && cardType.getAppCardType().equals(appCardType)
                            && cardType.getUrlId() != null
                            && !cardType.getUrlId().isEmpty()
                            && cardType.isAllowApplyForCard()) {

                        cardsToApply.add(cardType);
                    }
                }
            } else {
                cardsToApply = null;
            }
        } else {
            cardsToApply = null;
        }

        return cardsToApply;
    }

    /**
     * Returns the first stored card type whose app card type is LOYO, or null.
     */
    public static CardType getLoyoTypeFromExtraInfo() {
        List<CardType> cardTypes = Manager.getCardTypesFromSP();
        if (cardTypes != null) {
            for (CardType cardType : cardTypes) {
                if (cardType.getAppCardType().equals( LOYO )) {
                    return cardType;
                }
            }
        }
        return null;
    }

    public static void setWalletUser(WalletUser walletUser) {
        CardUtil.walletUser = walletUser;
    }


    /**
     * Computes a luma value y from weighted red, green and blue, then inverts it to 1 - y/255.
     * Below 0.5 means bright text, which gets a black shadow. White gives y 255 and 0, so the
     * shadow is black. Black gives 1, so it is white. Gray 128 gives about 0.498, so it is black.
     */
    private int getShadowColor(int color) {

        double y = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        double luminocity = 1f - y / 255;

        if (luminocity < 0.5) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }


    /**
     * Keeps the first 6 and last 4 characters and replaces the rest with '*'. "1234567890123456"
     * becomes "123456******3456". A value of 10 or fewer characters is returned unchanged, and pan
     * must not be null.
     */
    public static String maskPan(String pan){
        char[] partialPan = pan.toCharArray();

        for (int i=6; i<(pan.length()-4); i++) {
            partialPan[i] = '*';
        }
        return new String(partialPan);
    }

}
