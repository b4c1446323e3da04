/*
 * Lists the user's shipping addresses in one of two modes and reacts to taps on them. With no user
 * response held and checkout data present in PurchaseUtil, it lists the available checkout
 * addresses and marks the one chosen for this purchase. A tap stores that address id in
 * PurchaseUtil and returns to the held screen. With a user response that has addresses, a row tap
 * opens the address for editing, and the gray marker makes an address preferred through
 * UpdateShippingAddress. That task chains into GetUserOperation, which reloads the user and
 * rebuilds the view by calling init again. The floating action button opens the add-address
 * screen.
 */
package com.ralvavio.hce.screens.purchase;

import android.os.AsyncTask;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.AddShippingAddressRequestWs;
import com.ralvavio.hce.communication.objects.RetrieveCheckoutDataResponse;
import com.ralvavio.hce.communication.objects.RetrieveUserResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.settings.AddDeliveryAddressScreen;
import com.ralvavio.hce.screens.settings.MyProfile;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.vo.WalletShippingAddress;

import java.util.List;

public class ChooseDeliveryAddressScreen extends Screen {
    private LayoutInflater inflater;

    private LinearLayout mainLayout;
    private static final String TAG = ChooseDeliveryAddressScreen.class.getSimpleName();

    /**
     * Screen to return to after a checkout selection and on back in checkout mode; the
     * constructors receive it as nextScreen, and it is also handed on to AddDeliveryAddressScreen.
     */
    private Screen previousScreen;
    /**
     * Used once by init to request an animated layout swap and then reset to false, so rebuilds
     * after a reload do not animate.
     */
    private boolean animate = false;

    /**
     * Set by init: in checkout mode it is true when at least one checkout address is available; in
     * edit mode it is true whenever addresses are listed.
     */
    private boolean gotShippingAddresses = false;
    private boolean loading = false;
    /**
     * Guards startNextScreen so each built view starts at most one screen; init resets it to
     * false.
     */
    private boolean someScreenIsOpening;
    /**
     * Shown as a snackbar when GetUserOperation finishes; set by the message constructor, by a
     * preferred-marker tap, or replaced by a server error message.
     */
    private String snackBarMessage = null;
    /**
     * Loaded user data; when null, init takes the checkout branch. GetUserOperation overwrites it
     * from a background thread.
     */
    private RetrieveUserResponse response;

    /**
     * Takes an already fetched user, so init can show edit mode when that user has addresses;
     * animate asks for one animated layout swap.
     */
    public ChooseDeliveryAddressScreen(RetrieveUserResponse response, boolean animate, Screen nextScreen) {
        this.response = response;
        this.animate = animate;
        previousScreen = nextScreen;
    }

    /**
     * Starts fetching the user at once; when the fetch ends, GetUserOperation calls init and shows
     * the message. Until then response is null, so any earlier init uses the checkout branch.
     */
    public ChooseDeliveryAddressScreen(String message, Screen nextScreen) {
        snackBarMessage = message;
        loading = true;
        previousScreen = nextScreen;
        new GetUserOperation().execute("");
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public String title() {
        return Manager.getText(R.string.shipping_addresses_title);
    }

    @Override
    public void init() {
        // Cleared on every build so the freshly built rows and button can again start exactly one
        // screen.
        someScreenIsOpening = false;
        inflater = Manager.getInflater();
        // Rows are added to the payment_history_layout child of this inflated layout; the empty
        // text view is found in the same layout.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.payment_history_screen, null);
        LinearLayout paymentListHistoryLayout = (LinearLayout) mainLayout.findViewById(R.id.payment_history_layout);
        Manager.hideTabs();
        setUpFloatingActionButton();

        final RetrieveCheckoutDataResponse retrieveCheckout = PurchaseUtil.getRetrieveCheckoutDataResponse();

        // Here we choose the shipping address to use when pay the purchase
        if (this.response == null && retrieveCheckout != null && retrieveCheckout.getShippingAddresses() != null) {
            Log.i(TAG, "Showing shipping addresses for purchase : " + PurchaseUtil.getRetrieveCheckoutDataResponse().getShippingAddresses().size());
            // Checkout mode applies only when no user response is held. Unavailable addresses are
            // still checked below against the just-added address, but no row is built for them.
            gotShippingAddresses = this.gotValidShippingAddresses(PurchaseUtil.getRetrieveCheckoutDataResponse());
            for (final WalletShippingAddress shippingAddress : PurchaseUtil.getRetrieveCheckoutDataResponse().getShippingAddresses()) {
                // The just-added address is matched by street and recipient name, not by id.
                // Clearing it when unavailable makes later loop passes skip this check, so the
                // dialog appears once.
                if (PurchaseUtil.getShippingAddressAddedCheckForValid() != null) {
                    Log.i(TAG, "Checking if this is the shipping address to validatte " + shippingAddress.toString());
                    if (PurchaseUtil.getShippingAddressAddedCheckForValid().getAddress().getStreet().equals(shippingAddress.getAddress().getStreet()) && PurchaseUtil.getShippingAddressAddedCheckForValid().getRecipientName().equals(shippingAddress.getRecipientName())) {
                        Log.i(TAG, "Foudn it");
                        if (!shippingAddress.isAvailable()) {
                            // This is the shipping address we added so show message about it being not valid
                            PurchaseUtil.setShippingAddressAddedCheckForValid(null);
                            Manager.showDialog(Manager.getText(R.string.added_card_not_accepted));
                        }
                    }
                }

                if (shippingAddress.isAvailable()) {
                    final LinearLayout paymentHistoryLayout = (LinearLayout) inflater.inflate(R.layout.purchase_shipping_object_layout, null);

                    TextView displayName = (TextView) paymentHistoryLayout.findViewById(R.id.store_name);
                    displayName.setTextColor(Manager.getActivity().getResources().getColor(R.color.black));
                    // Falls back to the recipient name when the display name is null or empty.
                    displayName.setText((shippingAddress.getDisplayName() != null && !shippingAddress.getDisplayName().isEmpty()) ? shippingAddress.getDisplayName() : shippingAddress.getRecipientName());

                    TextView address = (TextView) paymentHistoryLayout.findViewById(R.id.date);
                    address.setText(shippingAddress.getAddress().getStreet());

                    RelativeLayout preferred = (RelativeLayout) paymentHistoryLayout.findViewById(R.id.preferred);

                    TextView preferredText = (TextView) preferred.findViewById(R.id.preferred_text_view);
                    preferredText.setText(R.string.shipping_address_chosen_address);

                    // With no selection yet, every preferred address shows the marker. Once an id
                    // is selected, only the address with that id shows it. For example, if A is
                    // preferred and B is selected, only B is marked.
                    if (PurchaseUtil.getSelectedShippingAddressID() == null) {
                        // Means user didn't choose any so set the default shipping address as chosen
                        if (shippingAddress.isPreferred()) {
                            preferred.setVisibility(View.VISIBLE);
                        } else {
                            preferred.setVisibility(View.GONE);
                        }
                    } else {
                        if (PurchaseUtil.getSelectedShippingAddressID() != null && PurchaseUtil.getSelectedShippingAddressID().equals(shippingAddress.getId())) {
                            preferred.setVisibility(View.VISIBLE);
                        } else {
                            preferred.setVisibility(View.GONE);
                        }
                    }

                    // A non-clickable marker does not consume the touch, so taps on it reach the
                    // row's own listener.
                    preferred.setClickable(false);

                    paymentListHistoryLayout.addView(paymentHistoryLayout);

                    paymentHistoryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "Setting chosen shipping address to shippingAddress with name and id: " + shippingAddress.getDisplayName() + shippingAddress.getId());
                            // Here we set choosen shipping address to use in this payment
                            PurchaseUtil.setSelectedShippingAddressID(shippingAddress.getId());
                            // The chosen id stays in PurchaseUtil for the payment. Going through
                            // startNextScreen ignores a second tap before the screen changes.
                            startNextScreen(previousScreen, 2);
                        }
                    });
                }
            }
            // Every checkout address is unavailable, or the list is empty, so the empty text and a
            // different title are shown instead of rows.
            if (!gotShippingAddresses) {
                // Show there are no valid shipping addresses -> bad, show the message
                TextView empty = (TextView) mainLayout.findViewById(R.id.empty);
                empty.setVisibility(View.VISIBLE);
                empty.setText(R.string.shipping_addresses_alert_need_to_add_valid);
                Manager.setTitle(Manager.getText(R.string.shipping_addresses_default_no_default_choosen));
            }
        } else if (this.response != null && this.response.getUser() != null && this.response.getUser().getShippingAddresses() != null && this.response.getUser().getShippingAddresses().size() > 0) {
            // Else if there are response shipping addresses we show those. So you can choose which one to edit
            gotShippingAddresses = true;
            // Edit mode needs a non-empty address list. Every address is listed here, whether
            // available or not, and there is no selection marker logic.
            Log.i(TAG, "Showing shipping addresses : " + response.getUser().getShippingAddresses().size());
            for (final WalletShippingAddress shippingAddress : this.response.getUser().getShippingAddresses()) {
                final LinearLayout shippingAddressLayout = (LinearLayout) inflater.inflate(R.layout.purchase_shipping_object_layout, null);

                TextView displayName = (TextView) shippingAddressLayout.findViewById(R.id.store_name);
                displayName.setText((shippingAddress.getDisplayName() != null && !shippingAddress.getDisplayName().isEmpty()) ? shippingAddress.getDisplayName() : shippingAddress.getRecipientName());
                displayName.setTextColor(Manager.getColor(R.color.black));

                TextView address = (TextView) shippingAddressLayout.findViewById(R.id.date);
                address.setText(shippingAddress.getAddress().getStreet());

                RelativeLayout preferred = (RelativeLayout)
                        shippingAddressLayout.findViewById(R.id.preferred);

                // The preferred address gets a filled marker that is not clickable; every other
                // address gets a gray clickable marker that makes it preferred.
                if (shippingAddress.isPreferred()) {
                    preferred.setVisibility(View.VISIBLE);
                    preferred.setClickable(false);
                    preferred.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.button_filled));
                } else {
                    preferred.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.button_gray));
                    preferred.setClickable(true);

                    preferred.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set this shipping as preferred
                            Manager.showLoading();
                            // The shared address object is changed before sending, and the whole
                            // object is sent as an edit. The loading indicator is hidden again in
                            // GetUserOperation.onPostExecute, and the success message is replaced
                            // if the request fails.
                            shippingAddress.setPreferred(true);
                            snackBarMessage = Manager.getText(R.string.shipping_address_updated);
                            new UpdateShippingAddress(shippingAddress).execute("");
                        }
                    });
                }
                paymentListHistoryLayout.addView(shippingAddressLayout);

                // Edit this shipping address
                shippingAddressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "Choose this as default delivery address ");
                        // Opens the address for editing, with the current screen as the place to
                        // return to.
                        Screen nextScreen = new AddDeliveryAddressScreen(shippingAddress, Manager.getCurrentScreen());

                        startNextScreen(nextScreen, null);
                    }
                });
            }
        } else {
            // Reached when neither mode applies: no checkout data and no response, or a response
            // whose user has no addresses.
            gotShippingAddresses = false;

            // If user has no shipping addresses then show message
            TextView empty = (TextView) mainLayout.findViewById(R.id.empty);
            empty.setVisibility(View.VISIBLE);
            empty.setText(R.string.shipping_addresses_alert_need_to_add);
        }

        // Hides the imageView5 view in the last row only; it runs only when at least one row was
        // added.
        if (paymentListHistoryLayout != null && paymentListHistoryLayout.getChildCount() > 0) {
            final int childPosition = paymentListHistoryLayout.getChildCount() - 1;
            LinearLayout lastChild = (LinearLayout) paymentListHistoryLayout.getChildAt(childPosition);
            ImageView blackView = (ImageView) lastChild.findViewById(R.id.imageView5);

            blackView.setVisibility(View.GONE);
        }

        // Animation 1 when animate is set, otherwise null.
        Manager.setMainLayout(mainLayout, (this.animate ? Integer.valueOf(1) : null));
        this.animate = false;
        Manager.getActivity().hideAllMenuItems();
    }

    /**
     * The first call after each init starts the screen; later calls are ignored until init runs
     * again. For example, a double tap on a row starts only one screen.
     */
    private void startNextScreen(Screen nextScreen, Integer animation) {
        if (!someScreenIsOpening) {
            Manager.startScreen(nextScreen, animation);
            someScreenIsOpening = true;
        }
    }

    /**
     * @param retrieveCheckoutDataResponse
     * @return boolean if the shipping addresses is available for the user
     */
    private boolean gotValidShippingAddresses(RetrieveCheckoutDataResponse retrieveCheckoutDataResponse) {
        // Returns true at the first available address; returns false for a null response, a null
        // list or an empty list.
        if (retrieveCheckoutDataResponse != null && retrieveCheckoutDataResponse.getShippingAddresses() != null) {
            for (WalletShippingAddress address : retrieveCheckoutDataResponse.getShippingAddresses()) {
                if (address.isAvailable()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setUpFloatingActionButton() {
        // The button is made visible here and hidden again on its own tap and in destroy.
        final FloatingActionButton fab = (FloatingActionButton) Manager.findViewById(R.id.fab);

        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the fab
                FloatingActionButton addReceiptFab = (FloatingActionButton) Manager.findViewById(R.id.fab);
                addReceiptFab.setVisibility(View.GONE);

                List<WalletShippingAddress> shippingAddressList = null;
                // Checkout addresses take precedence whenever checkout data exists, even in edit
                // mode. canBack is true only for a non-empty list.
                if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
                    shippingAddressList = PurchaseUtil.getRetrieveCheckoutDataResponse().getShippingAddresses();
                } else if (response != null && response.getUser() != null && response.getUser().getShippingAddresses() != null) {
                    shippingAddressList = response.getUser().getShippingAddresses();
                }

                boolean canBack = shippingAddressList != null && shippingAddressList.size() > 0;
                Screen nextScreen = new AddDeliveryAddressScreen(canBack, Manager.getCurrentScreen(), previousScreen);

                startNextScreen(nextScreen, null);
            }
        });

        final ViewTreeObserver obs = fab.getViewTreeObserver();
        // The button's height is known only once it is laid out, so the footer is sized in the
        // first pre-draw pass. Its height is the button's height plus its top and bottom margins,
        // for example 56 + 16 + 16 = 88 px. This lets the last row scroll clear of the button.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.i(TAG, "This is the height of the fab: " + String.valueOf(fab.getHeight()) + " " + String.valueOf((int) fab.getX()) + String.valueOf(DeviceUtil.getDeviceHeight()));
                // Add a footer as tall as the fab with its margins
                CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                View footerView = new View(Manager.getActivity());
                footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (fab.getHeight() + fabLayoutParams.topMargin + fabLayoutParams.bottomMargin)));
                LinearLayout listView = (LinearLayout) mainLayout.findViewById(R.id.payment_history_screen_scroll_view_main_linear_layout);
                listView.addView(footerView);

                // Removing the listener right away adds the footer only once per registration;
                // each init registers one more listener.
                fab.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets this frame draw normally.
                return true;
            }
        });
    }

    @Override
    public void destroy() {
        // The button belongs to the shared activity layout, so it is hidden when this screen goes
        // away.
        FloatingActionButton addReceiptFab = (FloatingActionButton) Manager.findViewById(R.id.fab);
        addReceiptFab.setVisibility(View.GONE);
    }

    @Override
    public void back() {
        // In edit mode back goes to MyProfile with animation 2; in checkout mode it goes to the
        // held screen with animation 4.
        if (response != null){
            Manager.startScreen(new MyProfile(0), Integer.valueOf(2));
        } else {
            Manager.startScreen(previousScreen, Integer.valueOf(4));
        }
    }



    /**
     * Sends one edited address in the background and, whatever the outcome, reloads the user so
     * the list is rebuilt.
     */
    private class UpdateShippingAddress extends AsyncTask<String, Void, String> {

        private String errorMessage = null;
        private WalletShippingAddress walletShippingAddress = null;

        private UpdateShippingAddress(WalletShippingAddress walletShippingAddress) {
            this.walletShippingAddress = walletShippingAddress;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Send the edited shipping address
            if (walletShippingAddress != null && walletShippingAddress.getId() != null) {
                Log.i(TAG, "Sending EditShipping data");

                // Sending is skipped for a null address or null id, but the reload in
                // onPostExecute still happens.
                AddShippingAddressRequestWs addShippingAddressRequestWs = new AddShippingAddressRequestWs(walletShippingAddress);

                JsonResponse jsonResponse = Communication.editDeliveryAddress(addShippingAddressRequestWs);

                // A null or unsuccessful response counts as failure. The status code defaults to 0
                // when absent, and CommunicationHelper turns it into the message shown.
                if (jsonResponse == null || !jsonResponse.isSuccessfull()) {
                    int statusCodeFromWS = 0;
                    if (jsonResponse != null && jsonResponse.getStatusCodeFromServer() != null) {
                        statusCodeFromWS = jsonResponse.getStatusCodeFromServer();
                    }
                    errorMessage = CommunicationHelper.getMessageFromStatusCode(statusCodeFromWS);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // A failure message replaces the success message set when the marker was tapped.
            if (errorMessage != null) {
                snackBarMessage = errorMessage;
            }
            new GetUserOperation().execute("");
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Fetches the user off the UI thread and then, on the UI thread, rebuilds the screen from the
     * new response. A null fetch result leaves response null, so init falls back to the checkout
     * or empty branch.
     */
    private class GetUserOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Retrieve user data");
            response = Communication.getUser();

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Rebuilds the whole view from the refreshed response, which also resets the
            // navigation guard.
            init();
            Manager.hideLoading();
            if (snackBarMessage != null) {
                Manager.showSnackBar(snackBarMessage, false);
            }

            if (response != null && response.getUser() != null) {
                // The fetched user is stored in CardUtil only when it is present.
                CardUtil.setWalletUser(response.getUser());
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
