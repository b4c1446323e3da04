/*
 * Binds wallet cards into list rows, each holding a prebuilt card graphic with alias, credit and
 * bonus figures, plus an options panel that appears when the card is swiped left. Card layouts are
 * built ahead of time by setUpCostumizedLayouts into a list kept index-aligned with cardList, and
 * getView moves the layout for its position into the row it binds. Swipe state is shared through
 * animatedView and animatedPosition; the touch handler closes the previously open row before
 * recording a new one, and animateBack closes it. Option taps change the card object, then a
 * background task sends the change to the server and refreshData reloads cards and shows loading.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.mcbp.api.McbpCardApi;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.communication.objects.UpdateCardRequestWs;
import com.ralvavio.hce.dialogs.DialogHelper;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.screens.purchase.CreditApplicationScreen;
import com.ralvavio.hce.screens.purchase.MemberCardsScreen;
import com.ralvavio.hce.screens.settings.DefaultCardChooser;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.CardDatabaseHelper;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Skinning;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;

public class CardListViewAdapter extends ArrayAdapter<WalletCard> {
    private static final String TAG = CardListViewAdapter.class.getSimpleName();
    private static final String NOT_APPLICABLE = "N/A";
    /**
     * Position of the row whose card is slid open; animateBack puts this reset value back when no
     * row is open, so getView's equality check fails for every real row.
     */
    private int animatedPosition = 999999999;
    /**
     * Slide distance for an open card, half the device width; for a 1080 px wide screen this is
     * 540 px, and the release thresholds in the touch handler are fractions of it.
     */
    private int distanceToAnimate;
    /**
     * Card layout currently slid open, or null; compared by reference with each row's
     * mainCardLayout to tell whether that row is the open one.
     */
    private View animatedView;
    /**
     * Options panel made visible on the last touch-down; animateBack shows it while the card
     * slides back and hides it afterwards.
     */
    private RelativeLayout visibleMoreOptionsRelativeView;
    /**
     * Card graphics, one per entry of cardList and in the same order, so getView can fetch the
     * graphic for a row by its position.
     */
    private ArrayList<RelativeLayout> allCostumizedCardLayouts;
    /**
     * Card of the row most recently bound by getView; overwritten on every call, so listeners read
     * cardList by position instead.
     */
    private WalletCard card;
    private ArrayList<WalletCard> cardList;

    public CardListViewAdapter(Context context) {
        // Passes the PAY cards from the global card store to the base adapter but leaves cardList
        // null, so setUpCostumizedLayouts builds no layouts and getCount reports zero until
        // setUpCostumizedLayouts with a list is called.
        super(context, -1, CardUtil.getCardsByType("PAY", HCE.getAllCards()));

        distanceToAnimate = DeviceUtil.getDeviceWidth() / 2;
        animatedView = null;
        setUpCostumizedLayouts();
    }

    public CardListViewAdapter(Context context, ArrayList<WalletCard> listOfCards) {
        // The given list backs both the base adapter and cardList, so changes made through
        // cardList are seen by the base adapter too.
        super(context, -1, listOfCards);
        cardList = listOfCards;
        distanceToAnimate = DeviceUtil.getDeviceWidth() / 2;
        animatedView = null;
        setUpCostumizedLayouts();
    }

    /**
     * Builds one card graphic for each entry of cardList, reusing the card's existing root layout
     * when it has one and its background is not flagged, otherwise inflating and customizing a new
     * one. Example: when the root layout is null, cardBackground stays null, so the second check
     * also runs and the layout stored is the one inflated there. Leaves the list empty when
     * cardList is null.
     */
    public void setUpCostumizedLayouts() {
        allCostumizedCardLayouts = new ArrayList<>();
        Log.i(TAG, "Number of cards: " + HCE.getAllCards().size());
        if (cardList != null) {
            RelativeLayout cardRelativeLayout;
            ImageView cardBackground;
            LayoutInflater layoutInflater = Manager.getInflater();
            if (cardList != null) {
                for (WalletCard card : cardList) {
                    Log.i(TAG, "Card order: " + card.getAlias() + " " + card.isPreferred());
                    cardRelativeLayout = card.getRootLayout();
                    cardBackground = null;
                    if (cardRelativeLayout != null) {
                        cardBackground = (ImageView) cardRelativeLayout.findViewById(R.id.card_image);
                    } else {
                        cardRelativeLayout = (RelativeLayout) layoutInflater
                                .inflate(R.layout.card, null);
                        CardUtil cardUtil = new CardUtil();
                        cardUtil.customizeCard(cardRelativeLayout, card);
                    }
                    // The background image's tag holds a boolean; true means the graphic must be
                    // drawn again, so a new layout replaces the reused one.
                    if (cardBackground == null || (cardBackground.getTag() != null &&
                            (boolean) cardBackground.getTag())) {
                        cardRelativeLayout = (RelativeLayout) layoutInflater
                                .inflate(R.layout.card, null);
                        Log.i(TAG, "Background is null, redrawing");
                        CardUtil cardUtil = new CardUtil();
                        cardUtil.customizeCard(cardRelativeLayout, card);
                    }
                    allCostumizedCardLayouts.add(cardRelativeLayout);
                }
            }

        }
    }

    /**
     * Replaces the contents of cardList with cardsToShow and rebuilds the graphics in the same
     * loop, so both lists grow together and stay index-aligned. A null argument leaves cardList
     * and the graphics untouched; an empty one leaves both empty.
     */
    public void setUpCostumizedLayouts(ArrayList<WalletCard> cardsToShow) {
        if (cardList == null) {
            cardList = new ArrayList<>();
        }

        if (cardsToShow != null) {
            // Cleared in place rather than replaced, so the base adapter, which may hold the same
            // list object, sees the new contents.
            cardList.clear();
            allCostumizedCardLayouts = new ArrayList<>();
            Log.i(TAG, "Number of cards: " + cardsToShow);
            RelativeLayout cardRelativeLayout;
            ImageView cardBackground;
            LayoutInflater layoutInflater = Manager.getInflater();
            for (WalletCard card : cardsToShow) {
                Log.i(TAG, "Card order: " + card.getAlias() + " " + card.isPreferred());
                cardRelativeLayout = card.getRootLayout();
                cardBackground = null;
                if (cardRelativeLayout != null) {
                    cardBackground = (ImageView) cardRelativeLayout.findViewById(R.id.card_image);
                } else {
                    cardRelativeLayout = (RelativeLayout) layoutInflater
                            .inflate(R.layout.card, null);
                    CardUtil cardUtil = new CardUtil();
                    cardUtil.customizeCard(cardRelativeLayout, card);
                }
                if (cardBackground == null || (cardBackground.getTag() != null &&
                        (boolean) cardBackground.getTag())) {
                    cardRelativeLayout = (RelativeLayout) layoutInflater
                            .inflate(R.layout.card, null);
                    Log.i(TAG, "Background is null, redrawing");
                    CardUtil cardUtil = new CardUtil();
                    cardUtil.customizeCard(cardRelativeLayout, card);
                }
                allCostumizedCardLayouts.add(cardRelativeLayout);
                cardList.add(card);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = Manager.getInflater();
        boolean recycled = false;
        final ViewHolder holder;
        View mainRelativeLayout = convertView;
        // A fresh row inflates the element layout and looks up every child view once; a recycled
        // row takes them back from the tag and is marked recycled, which changes its resting x
        // offset below.
        if (convertView == null) {
            holder = new ViewHolder();
            mainRelativeLayout = layoutInflater.inflate(R.layout.my_cards_element, null);

            holder.ivMoreOptions = (ImageView) mainRelativeLayout.findViewById(R.id.iv_card_options);
            holder.mainCardLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.card_relative_layout);
            holder.cardContainerRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.card_layout_relative_layout);

            holder.moreOptionsTextView = (TextView) mainRelativeLayout.findViewById(R.id.card_more_options_text_view);
            holder.moreOptionsLinearLayout = (LinearLayout) mainRelativeLayout.findViewById(R.id.card_more_options_layout);

            /**
             * All the ids for the options inside the extended view
             */
            holder.moreOptionsRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.more_options_relative_layout);
            holder.defaultCardRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.default_card_relative_layout);
            holder.addAliasRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.alias_card_relative_layout);
            holder.deleteCardRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.delete_card_relative_layout);
            holder.hideCardRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.hide_card_relative_layout);
            holder.hideCardImageView = (ImageView) mainRelativeLayout.findViewById(R.id.hide_card_image_view);
            holder.defaultCardImageView = (ImageView) mainRelativeLayout.findViewById(R.id.default_card_image_view);

            // Placeholder graphic; it is swapped for the prebuilt layout of the position whenever
            // prebuilt layouts exist.
            holder.featureLayout = (RelativeLayout) layoutInflater.inflate(R.layout.card, null);
            holder.cardDescriptionLinearLayout = (LinearLayout) mainRelativeLayout.findViewById(R.id.card_description_linear_layout);
            holder.availableHolder = (RelativeLayout) mainRelativeLayout.findViewById(R.id.available_holder);
            holder.creditHolder = (RelativeLayout) mainRelativeLayout.findViewById(R.id.credit_holder);
            holder.bonusHolder = (RelativeLayout) mainRelativeLayout.findViewById(R.id.bonus_holder);
            holder.tokenPan = (TextView) mainRelativeLayout.findViewById(R.id.token_pan);
            holder.hideCardTextView = (TextView) mainRelativeLayout.findViewById(R.id.hide_card_text_view);
            holder.cardAlias = (TextView) mainRelativeLayout.findViewById(R.id.card_alias);
            mainRelativeLayout.setTag(holder);

            holder.creditAmountTextView = (TextView) mainRelativeLayout.findViewById(R.id.credit_amount_text_view);
            holder.bonusAmountTextVIew = (TextView) mainRelativeLayout.findViewById(R.id.bonus_amount_text_view);
            holder.availableAmountTextView = (TextView) mainRelativeLayout.findViewById(R.id.availible_amount_text_view);
        } else {
            holder = (ViewHolder) mainRelativeLayout.getTag();
            recycled = true;
        }

        // Out-of-range positions leave card null; the text fields below then fall back to empty or
        // N/A.
        card = position < cardList.size() ? cardList.get(position) : null;

        // The graphic last shown in this row is detached first, because the row's container would
        // otherwise keep it alongside the new one.
        RelativeLayout receivedView = (RelativeLayout) holder.featureLayout.getParent();
        if (receivedView != null) {
            receivedView.removeView(holder.featureLayout);
        }

        if (allCostumizedCardLayouts != null && allCostumizedCardLayouts.size() > 0) {
            // An Android view can have only one parent, and the prebuilt graphic may still sit in
            // another row; it is removed there before being added to this row's container.
            if (allCostumizedCardLayouts.get(position).getParent() != null) {
                Log.i(TAG, "The check is fine");
                ViewGroup parent2 = (ViewGroup) allCostumizedCardLayouts.get(position).getParent();
                parent2.removeView(allCostumizedCardLayouts.get(position));
            }
            Log.i(TAG, "Changing the layout");

            holder.featureLayout = allCostumizedCardLayouts.get(position);
            Log.i(TAG, "This is the text of the tag: " + (holder.featureLayout.getTag() != null ? holder.featureLayout.getTag().toString() : "No tag"));
            ImageView background = (ImageView) holder.featureLayout.findViewById(R.id.card_image);
            TextView pan = (TextView) holder.featureLayout.findViewById(R.id.pan);
            // When the pan view's tag is false, the background's tag, which setUpCostumizedLayouts
            // reads as its redraw flag, is set to false as well.
            if (!(boolean) pan.getTag()) {
                background.setTag(false);
            }
        }

        // Before Lollipop the row uses a shadow drawable as its background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.mainCardLayout.setBackgroundResource(R.drawable.shadow);
        }
        /** Always reset any animations that may be present in the ListView */
        if (animatedView == holder.mainCardLayout && animatedPosition == position) {
            holder.mainCardLayout.setX(-distanceToAnimate);
            holder.moreOptionsRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            float distance = 0;
            if (recycled) {
                distance = DeviceUtil.getDensityPixels(8);
            }
            holder.mainCardLayout.setX(distance);
            holder.moreOptionsRelativeLayout.setVisibility(View.GONE);
        }
        holder.cardContainerRelativeLayout.addView(holder.featureLayout);

        // The default icon reflects the preferred flag; the preferred one is tinted with the
        // disabled colour by multiplication.
        if (cardList.get(position).isPreferred()) {
            Log.i(TAG, "Setting the current card image to default");
            holder.defaultCardImageView.setImageResource(R.drawable.icon_pre_selection_selected);
            holder.defaultCardImageView.getDrawable().setColorFilter(Manager.getColor(R.color.disabled_default_card_image_color), PorterDuff.Mode.MULTIPLY);
        } else {
            Log.i(TAG, "Setting the current card image to none-default");
            holder.defaultCardImageView.setImageResource(R.drawable.icon_pre_selection_normal);
        }

        /**
         * The hide card option is only shown when the ACTIVATE_HIDE_CARDS flag is set.
         */
        if (Storage.getFlag("ACTIVATE_HIDE_CARDS")) {
            holder.hideCardRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.hideCardRelativeLayout.setVisibility(View.GONE);
        }

        final CardListViewAdapter adapter = this;
        // A click on the options icon closes the card only when this row is the one slid open.
        holder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatedView == holder.mainCardLayout) {
                    animateBack();
                }
            }
        });

        /**
         * OnPreDrawListener - in order to get the height of the animated layout.
         */
        holder.moreOptionsRelativeLayout.setTag(false);
        ViewTreeObserver obs = holder.moreOptionsRelativeLayout.getViewTreeObserver();
        // Runs once before the next draw, when the card height is known: sets the panel to half
        // the device width plus 8 dp and to the card's height, flags it through the tag, then
        // removes itself so later frames skip the work.
        obs.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!(boolean) holder.moreOptionsRelativeLayout.getTag()) {
                            holder.moreOptionsRelativeLayout.getLayoutParams().width =
                                    DeviceUtil.getDeviceWidth() / 2 + DeviceUtil.getDensityPixels(8);
                            holder.moreOptionsRelativeLayout.setTag(true);
                            holder.moreOptionsRelativeLayout.getLayoutParams().height =
                                    holder.mainCardLayout.getHeight();
                        }
                        holder.moreOptionsRelativeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                }
        );
        /**
         * OnTouchListener for the MORE OPTIONS context menu.
         */
        final float[] dX = {0};
        final float[] dY = {0};
        final float[] baseX = { 0 };
        final float[] baseY = { 0 };
        final float[] startingX = { 0 };
        final Boolean[] horizontallyScrolling = {null};
        // Drives the swipe: down records offsets and prepares the panel, move decides between
        // vertical list scrolling and dragging the card, and up chooses whether the card opens,
        // stays or slides back.
        holder.ivMoreOptions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // dX is the card's x minus the finger's raw x, so card x equals raw x plus
                        // dX while dragging, keeping the grab point under the finger.
                        dX[0] = holder.mainCardLayout.getX() - motionEvent.getRawX();
                        dY[0] = holder.mainCardLayout.getY() - motionEvent.getRawY();
                        horizontallyScrolling[0] = false;
                        Log.i(TAG, "This is the starting position: " + String.valueOf(dX[0]));
                        // The list is asked not to intercept the gesture until the move handler
                        // decides the drag is vertical.
                        holder.mainCardLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        baseX[0] = motionEvent.getRawX();
                        baseY[0] = motionEvent.getRawY();

                        // The icons are refreshed on touch-down so the panel revealed by the swipe
                        // shows the current preferred and hidden state.
                        if (cardList.get(position).isPreferred()){
                            holder.defaultCardImageView.setImageResource(R.drawable.icon_pre_selection_selected);
                            holder.defaultCardImageView.getDrawable().setColorFilter(Manager.getColor(R.color.disabled_default_card_image_color), PorterDuff.Mode.MULTIPLY);
                        } else {
                            holder.defaultCardImageView.setImageResource(R.drawable.icon_pre_selection_normal);
                        }

                        if (cardList.get(position).isHidden()) {
                            Log.i(TAG, "Card is hidden");
                            holder.hideCardImageView
                                    .getDrawable()
                                    .setColorFilter(
                                            Manager.getColor(R.color.colorPrimary),
                                            PorterDuff.Mode.MULTIPLY
                                    );
                            holder.hideCardTextView.setText(
                                    R.string.cards_more_options_hide_hidden
                            );
                        } else {
                            Log.i(TAG, "Card is not hidden");
                            holder.hideCardImageView.setImageResource(R.drawable.icon_hide_normal);
                            holder.hideCardImageView.getDrawable().setColorFilter(null);
                            holder.hideCardTextView.setText(R.string.cards_more_options_hide);
                        }
                        // Remembered so animateBack can hide this panel after the card slides
                        // back.
                        visibleMoreOptionsRelativeView = holder.moreOptionsRelativeLayout;
                        holder.moreOptionsRelativeLayout.setVisibility(View.VISIBLE);
                        startingX[0] = holder.mainCardLayout.getX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Distances are measured from the touch-down point. While mostly vertical
                        // and not yet horizontal, the list may take the event; once horizontal
                        // travel exceeds vertical by more than 20 px, horizontal mode stays on for
                        // the rest of the gesture.
                        float distanceX = Math.abs(Math.abs(baseX[0]) - Math.abs(motionEvent.getRawX()));
                        float distanceY = Math.abs(Math.abs(baseY[0]) - Math.abs(motionEvent.getRawY()));
                        Log.i(TAG, "DistanceX: " + String.valueOf(distanceX) + " and distanceY: " + String.valueOf(distanceY));
                        if (distanceX < distanceY && horizontallyScrolling[0] == false) {
                            Log.i(TAG, "Stopping the listView from taking the event");
                            holder.mainCardLayout.getParent().requestDisallowInterceptTouchEvent(false);
                            horizontallyScrolling[0] = false;
                        } else {
                            if (distanceX - distanceY > 20) {
                                horizontallyScrolling[0] = true;
                            }
                        }
                        if (horizontallyScrolling[0]) {
                            // A zero-duration animation moves the card to finger x plus dX,
                            // following the finger directly.
                            holder.mainCardLayout.animate().x(motionEvent.getRawX() + dX[0]).setDuration(0).start();
                            Log.i(TAG, "Animating to: " + String.valueOf(motionEvent.getRawX() + dX[0]) + " only the dX: " + String.valueOf(dX[0]));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int distance = 0;
                        Log.i(TAG, "MotionEvent.ACTION_UP");
                        // With distanceToAnimate of 540, minimum is -432 and maximum is -648; only
                        // minimum is used, opening the card once its release x is at or left of
                        // -432. Maximum is only logged.
                        float middleThreshold = 0.8f;
                        float maximum = -(distanceToAnimate + (1f - middleThreshold) * distanceToAnimate);
                        float minimum = -(distanceToAnimate * middleThreshold);
                        Log.i(TAG,"Min middle max "+String.valueOf(minimum)+" "+String.valueOf(-(float) distanceToAnimate)+" "+String.valueOf(maximum));
                        Log.i(TAG, "This is the distance the view has been drawn: " + String.valueOf(motionEvent.getRawX() + dX[0]));
                        Log.i(TAG, "Lalala> " + String.valueOf(startingX[0] - holder.mainCardLayout.getX()));
                        if (startingX[0] - holder.mainCardLayout.getX() < 10) {

                        }

                        boolean openMoreOptions = motionEvent.getRawX() + dX[0] <= minimum;
                        // A gesture shorter than 200 ms counts as a flick, and a flick released
                        // left of zero also opens the card.
                        boolean flicking = (motionEvent.getEventTime() - motionEvent.getDownTime()) < 200;
                        boolean flickingBackwards = motionEvent.getRawX() + dX[0] < 0;
                        int time = 300;
                        if (flicking) {
                            // Duration scales with elapsed time over distance moved left,
                            // truncated to an int before multiplying by 300. Example: 150 ms over
                            // 75 px gives 2 and then 600 ms; a rightward move gives a negative
                            // value, reset to 300.
                            time = (int) ((motionEvent.getEventTime() - motionEvent.getDownTime()) / (startingX[0] - holder.mainCardLayout.getX())) * 300;
                            if (time < 0) {
                                time = 300;
                            }
                        }

                        // Opens this card when it is not already the open one and the release
                        // passed the threshold, was a leftward flick, or involved no horizontal
                        // drag, such as a plain tap. Any other open card is closed first and this
                        // row is recorded as open.
                        if ((openMoreOptions || (flicking && flickingBackwards) ||
                                !(horizontallyScrolling[0] == true || holder.mainCardLayout == animatedView)) &&
                                animatedView != holder.mainCardLayout) {
                            distance = distanceToAnimate;
                            if (animatedView != null) {
                                animateBack();
                            }
                            animatedView = holder.mainCardLayout;
                            animatedPosition = position;

                        } else if (horizontallyScrolling[0] == true && animatedView != holder.mainCardLayout) {
                            holder.moreOptionsRelativeLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Otherwise this card is the open one and is closed with the computed
                            // duration.
                            animateBack(time);
                        }
                        // Animates the card to -distance: the full slide when opening, zero in the
                        // other two cases.
                        holder.mainCardLayout.animate().setDuration(time).translationX(-distance);
                        if ((motionEvent.getEventTime() - motionEvent.getDownTime()) < 200) {
                            Log.i(TAG, "Is it horizontallyScrolling?" + String.valueOf(horizontallyScrolling[0]) + " time: " + String.valueOf(motionEvent.getEventTime() - motionEvent.getDownTime()));
                        }
                        horizontallyScrolling[0] = false;
                        break;
                    // A scroll with horizontal mode active keeps the list from intercepting; in
                    // every case the card then slides back to zero.
                    case MotionEvent.ACTION_SCROLL:
                        if (horizontallyScrolling[0]) {
                            holder.mainCardLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // falls through to reset the card position
                    case MotionEvent.ACTION_CANCEL:
                        Log.i(TAG, "MotionEvent.ACTION_CANCEL");
                        holder.mainCardLayout.animate().setDuration(300).translationX(0);
                        break;
                    // Outside touches reset the card and then return false, so the event is not
                    // consumed.
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.i(TAG, "MotionEvent.ACTION_OUTSIDE");
                        holder.mainCardLayout.animate().setDuration(300).translationX(0);
                        // falls through, the event is not consumed
                    default:
                        return false;
                }
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i(TAG, "Flinging");
                return true;
            }
        });

        // A preferred card cannot be unset here and a dialog says so; otherwise the card is marked
        // preferred and the change is sent on the thread pool executor, after which the card list
        // is reloaded.
        holder.defaultCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletCard choosenCard = cardList.get(position);
                if (choosenCard.isPreferred()) {
                    DialogHelper.showDialogWithSingleOkButton(R.string.cards_more_options_preferred_denied);
                } else {
                    choosenCard.setPreferred(!cardList.get(position).isPreferred());

                    UpdateCardOperation updateCardOperation = new UpdateCardOperation();
                    updateCardOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, choosenCard);
                }
            }
        });

        // Hiding asks for confirmation first; unhiding is applied at once.
        holder.hideCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cardList.get(position).isHidden()) {
                    showHideDialog(position);
                } else {
                    toggleHidden(position);
                }
            }
        });

        // The masked token PAN is shown only when the skin enables it and every lookup on the way
        // is non-null. With the skin enabled the field is cleared and hidden first.
        if (Skinning.value(R.string.skinning_show_token_pan)) {
            holder.tokenPan.setText("");
            holder.tokenPan.setVisibility(View.GONE);
            try {
                // Each level of the lookup by digitized id is checked before the next; any
                // exception is printed and the field keeps whatever state it reached.
                if (card.getDigitizedCardId() != null) {
                    if (HCE.getCardByDigitizedId(card.getDigitizedCardId()) != null) {
                        if (HCE.getCardByDigitizedId(card.getDigitizedCardId()).getCard() != null) {
                            if (HCE.getCardByDigitizedId(card.getDigitizedCardId()).getCard().getPAN() != null) {
                                String tokenPan = HCE.getCardByDigitizedId(card.getDigitizedCardId()).getCard().getPAN();
                                tokenPan = CardUtil.maskPan(tokenPan);

                                holder.tokenPan.setText(tokenPan);
                                holder.tokenPan.setVisibility(View.VISIBLE);
                                Log.i(TAG, "Card meta data: " + McbpCardApi.getMcbpCard(card.getToken().getTokenUniqueReference()).getCardMetadata());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Opens a dialog to edit the alias, prefilled with the current one or empty.
        holder.addAliasRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
                final RelativeLayout dialogMainLayout = (RelativeLayout) layoutInflater
                        .inflate(R.layout.change_alias_dialog, null);

                final EditText aliasEditText = (EditText) dialogMainLayout
                        .findViewById(R.id.change_alias_dialog_alias_text_edit);
                aliasEditText.setText(cardList.get(position).getAlias() != null
                        ? cardList.get(position).getAlias() : "");
                builder.setView(dialogMainLayout);
                final AlertDialog alertDialog = builder.create();

                // Focus and cursor placement wait until the dialog is shown so the keyboard opens
                // with the cursor after the existing text.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        aliasEditText.setFocusableInTouchMode(true);
                        aliasEditText.requestFocus();
                        aliasEditText.setSelection(aliasEditText.getText().toString().length());
                    }
                });
                // The dialog is tracked in the shared open-alerts list while shown; dismissal
                // removes it and hides the keyboard.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Log.i(TAG, "OnDissmiss called!");
                        if (UserUtil.getOpenAlerts().contains(alertDialog)) {
                            UserUtil.getOpenAlerts().remove(alertDialog);
                            Log.i(TAG,
                                    "Dialog removed from the list! The new size of the list: "
                                            + UserUtil.getOpenAlerts().size());
                        }
                        Manager.hideVirtualKeyboard();
                    }
                });
                alertDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                DialogHelper.setPositionOfDialog(alertDialog, MainActivity.DIALOG_MARGIN_TOP);
                alertDialog.show();

                // Added after show so the open-alerts list contains only dialogs that were
                // actually displayed.
                UserUtil.getOpenAlerts().add(alertDialog);
                Button saveButton = (Button) dialogMainLayout
                        .findViewById(R.id.alias_dialog_save_button);
                saveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The alias is set on the card object before the update is sent, so the
                        // request built in the background carries the new text.
                        WalletCard choosenCard = cardList.get(position);
                        choosenCard.setAlias(aliasEditText.getText().toString());
                        UpdateCardOperation updateCardOperation = new UpdateCardOperation();
                        updateCardOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, choosenCard);
                        alertDialog.dismiss();
                    }
                });
                Button cancelButton = (Button) dialogMainLayout
                        .findViewById(R.id.alias_dialog_cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // Deletion goes through a cancelable yes/no dialog, also tracked in the open-alerts list;
        // yes starts RemoveCardOperation with the card id as a decimal string.
        holder.deleteCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Manager.getActivity());
                alertDialog.setMessage(Manager
                        .getText(R.string.cards_more_options_delete_confirmation));
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton(
                        Manager.getText(R.string.cards_more_options_delete_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CardListViewAdapter.RemoveCardOperation removeCard = new CardListViewAdapter.RemoveCardOperation(adapter);
                                removeCard.execute(Long.toString(cardList.get(position).getId()));
                            }
                        }
                );
                alertDialog.setNegativeButton(
                        Manager.getText(R.string.cards_more_options_delete_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                final AlertDialog alertDialogToShow = alertDialog.create();
                alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
                            UserUtil.getOpenAlerts().remove(alertDialogToShow);
                        }
                    }
                });
                alertDialogToShow.show();
                UserUtil.getOpenAlerts().add(alertDialogToShow);
            }
        });

        // Provisioned cards hide the delete option; all others show it.
        if (cardList.get(position).isProvisioned()){
            holder.deleteCardRelativeLayout.setVisibility(View.GONE);
        } else {
            holder.deleteCardRelativeLayout.setVisibility(View.VISIBLE);
        }

        if (card != null && card.getAlias() != null) {
            holder.cardAlias.setText(card.getAlias());
        } else {
            holder.cardAlias.setText("");
        }

        // Bonus points show with a P suffix; missing figures fall back to N/A. Both credit fields
        // need the currency code as well as the amount.
        if (card != null && card.getBonusPoints() != null) {
            holder.bonusAmountTextVIew.setText(card.getBonusPoints() + " P");
        } else {
            holder.bonusAmountTextVIew.setText(NOT_APPLICABLE);
        }

        if (card != null && card.getCreditAvailable() != null && card.getCreditCurrencyCode() != null) {
            holder.availableAmountTextView.setText(CurrencyConverter.amountWithCurrency(card.getCreditAvailable(), card.getCreditCurrencyCode()));
        } else {
            holder.availableAmountTextView.setText(NOT_APPLICABLE);
        }

        if (card != null && card.getCreditTotal() != null && card.getCreditCurrencyCode()!=null) {
            holder.creditAmountTextView.setText(CurrencyConverter.amountWithCurrency(card.getCreditTotal(), card.getCreditCurrencyCode()));
        } else {
            holder.creditAmountTextView.setText(NOT_APPLICABLE);
        }

        // Each extra section is made visible only when its skinning string is exactly false;
        // otherwise its visibility is left as the layout or an earlier bind set it.
        if (Manager.getText(R.string.skinning_no_card_extra).equals("false")) {
            holder.cardDescriptionLinearLayout.setVisibility(View.VISIBLE);
        }
        if (Manager.getText(R.string.skinning_no_card_extra_available).equals("false")) {
            holder.availableHolder.setVisibility(View.VISIBLE);
        }
        if (Manager.getText(R.string.skinning_no_card_extra_credits).equals("false")) {
            holder.creditHolder.setVisibility(View.VISIBLE);
        }
        if (Manager.getText(R.string.skinning_no_card_extra_bonus_points).equals("false")) {
            holder.bonusHolder.setVisibility(View.VISIBLE);
        }
        // On the default card chooser screen, tapping the card sets it preferred and shows
        // loading, and the card's own touch listener is removed.
        if (Manager.getCurrentScreen().getClass() == DefaultCardChooser.class) {
            holder.moreOptionsTextView.setText("Set as default card");
            holder.mainCardLayout.setOnTouchListener(null);
            holder.mainCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "User wants this card as default card");
                    cardList.get(position).setPreferred(true);
                    Manager.showLoading();
                }
            });
        }
        // The credit-increase entry depends on the card's type and is set on every bind, since
        // recycled rows keep the last visibility.
        CardType cardType = CardUtil.getCardType(card);
        increaseLimitLayout(holder, cardType, card);
        return mainRelativeLayout;
    }

    /**
     * Shows the credit-increase entry only when isResursCard holds; a tap starts the credit
     * application, returning to the member cards screen for member cards and to the payment cards
     * screen for others.
     */
    private void increaseLimitLayout(ViewHolder holder, CardType cardType, WalletCard card) {
        if (isResursCard(cardType, card)) {
            holder.moreOptionsLinearLayout.setVisibility(View.VISIBLE);
            holder.moreOptionsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMemberCard(cardType)) {
                        Manager.startScreen(new CreditApplicationScreen(cardType, card, true, new MemberCardsScreen()));
                    } else {
                        Manager.startScreen(new CreditApplicationScreen(cardType, card, true, new PaymentCardsScreen()));
                    }
                }
            });
        } else {
            holder.moreOptionsLinearLayout.setVisibility(View.GONE);
        }
    }

    private boolean isMemberCard(CardType cardType) {
        // A null app card type counts as not a member card; otherwise it must equal MEMBER.
        return cardType.getAppCardType() == null ? false : cardType.getAppCardType().equals("MEMBER");
    }

    private boolean isResursCard(CardType cardType, WalletCard card) {
        // Requires a type with a non-empty url id that allows credit increases, a card with
        // available credit, total credit and currency code, and a user who owns the account.
        return cardType != null && cardType.getUrlId() != null && !cardType.getUrlId().isEmpty() &&
                card.getCreditAvailable() != null && card.getCreditTotal() != null
                && card.getCreditCurrencyCode() != null &&
                card.isAccountOwner() && cardType.isAllowCreditIncrease();
    }

    /**
     * Shows the hide confirmation; its button toggles the hidden flag and closes the dialog, and
     * the close icon just closes it.
     */
    private void showHideDialog(final Integer position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
        builder.setView(Manager.getActivity().getLayoutInflater().inflate(R.layout.dialog_hide_card, null));
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button hideCard = (Button) dialog.findViewById(R.id.hide_card_button);
        hideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHidden(position);
                dialog.dismiss();
            }
        });

        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Flips the card's hidden flag in place, then sends alias, preferred, billing address and
     * hidden to the server on the thread pool; the task's completion reloads the card list.
     */
    private void toggleHidden(int position) {
        WalletCard choosenCard = cardList.get(position);
        choosenCard.setHidden(!cardList.get(position).isHidden());

        UpdateCardOperation updateCardOperation = new UpdateCardOperation();
        updateCardOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, choosenCard);
    }

    public void animateBack() {
        animateBack(300);
    }

    /**
     * Slides the open card back to zero over time milliseconds and clears the open state at once,
     * so code running during the animation already sees no open row.
     */
    private void animateBack(int time) {
        if (animatedView != null) {
            animatedView.animate().setDuration(time).translationX(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    visibleMoreOptionsRelativeView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The panel is hidden at the end only if no other card was opened meanwhile,
                    // which would have set animatedView again.
                    if (animatedView == null) {
                        visibleMoreOptionsRelativeView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatedView = null;
            animatedPosition = 999999999;
        }
    }

    public View getAnimatedView() {
        return animatedView;
    }

    /**
     * Clears the preferred flag on every card in the global list, then sets the card at position
     * to the opposite of its earlier value and copies that to currentCard. Example: a preferred
     * card ends with every card unset.
     */
    private void changeDefaultCard(WalletCard currentCard, int position) {
        boolean value = HCE.getAllCards().get(position).isPreferred();
        for (WalletCard card : HCE.getAllCards()) {
            card.setPreferred(false);
        }
        HCE.getAllCards().get(position).setPreferred(!value);
        currentCard.setPreferred(!value ? true : false);
    }

    /**
     * Reloads cards from the server, closes any open row and shows the loading state on the
     * current screen.
     */
    private void refreshData() {
        CardUtil.getCardsFromServer(null, false, null,false);
        animateBack();
        Manager.getCurrentScreen().showLoading();
    }

    @Override
    public int getCount() {
        // Counts cardList rather than the base adapter's list, and reports zero while cardList is
        // null.
        return (cardList != null) ? cardList.size() : 0;
    }

    /**
     * Drops the prebuilt graphics; getView then skips the graphic swap because the list is null.
     */
    public void clearAllSavedLayouts() {
        if (allCostumizedCardLayouts != null) {
            allCostumizedCardLayouts.clear();
            allCostumizedCardLayouts = null;
        }
    }

    /**
     * Deletes a card on the server in the background; on success removes it from the local
     * database and from the in-memory card list, otherwise shows an error screen.
     */
    private class RemoveCardOperation extends AsyncTask<String, Void, String> {
        private String cardID;
        private JsonResponse response;

        private CardListViewAdapter cardListViewAdapter = null;

        public RemoveCardOperation() {
        }

        public RemoveCardOperation(CardListViewAdapter listViewAdapter) {
            cardListViewAdapter = listViewAdapter;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept so onPostExecute, on the UI thread, can clean up local storage after
            // the server call.
            this.cardID = params[0];
            Log.i("MyCardListViewAdapter", "Delete card");
            response = Communication.removeCard(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (response != null && response.isSuccessfull()) {
                CardDatabaseHelper cardDatabaseHelper = new CardDatabaseHelper(Manager.getActivity());
                cardDatabaseHelper.deleteWalletCard(cardID);
                WalletCard cardToDelete = null;
                // Ids are compared as longs parsed from the string; if several cards match, the
                // last one is removed.
                for (WalletCard walletCard : HCE.getCards()){
                    if (walletCard.getId() == Long.parseLong(cardID)){
                        cardToDelete = walletCard;
                    }
                }
                if (cardToDelete != null){
                    HCE.getCards().remove(cardToDelete);
                }
                refreshData();
            } else {
                // The error screen gets the server status code, or 0 when there was no response or
                // no code, and returns to the payment cards screen.
                Manager.startScreen(new ErrorMessageScreen(new PaymentCardsScreen(), (response != null && response
                        .getStatusCodeFromServer() != null ? response.getStatusCodeFromServer()
                        .intValue() : 0)));
            }
        }
    }

    /**
     * Sends a card's alias, preferred flag, billing address and hidden flag to the server; the
     * response is not read, and the card list is always reloaded afterwards.
     */
    private class UpdateCardOperation extends AsyncTask<WalletCard, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(WalletCard... params) {
            WalletCard card = params[0];
            Communication.updateCard(new UpdateCardRequestWs(card.getAlias(), card.isPreferred(),
                    card.getBillingAddress(), card.isHidden()), card.getId());

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            refreshData();
        }
    }

}
