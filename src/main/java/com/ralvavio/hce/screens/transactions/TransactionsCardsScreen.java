/*
 * Lists the customer's accounts as cards grouped under three section headers and opens the
 * transaction details screen for a tapped card. init starts GetCustomerAccountsTask with this
 * screen as its listener. onSuccess builds one cell per account, records each cell's account by
 * identity in cellAccounts, then sorts and sections the cells before handing them to ListAdapter.
 * Clicks are mapped back to accounts through listCells and cellAccounts, so both must describe the
 * list the adapter shows. onFail hides loading and may show a no-accounts message.
 */
package com.ralvavio.hce.screens.transactions;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.GetCustomerAccountsTask;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.Account;
import com.ralvavio.hce.communication.objects.ResponseGetAccounts;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class TransactionsCardsScreen extends Screen implements GetCustomerAccountsTask.Listener {
    private LayoutInflater inflater;
    private LinearLayout rootLayout;
    private ListView listView;
    private List<ListCell> listCells;
    private List<Account> accounts;
    /**
     * Compares keys by reference, so two cells that might be equal by value still map to their own
     * accounts.
     */
    private final Map<ListCell, Account> cellAccounts = new IdentityHashMap<>();
    private TextView errorMessageTextView;

    /**
     * Each cell's category is matched against these with contains. Text containing LOYOPAY goes to
     * the first section; otherwise text containing INTERNATIONAL goes to payment, and everything
     * else goes to member.
     */
    private static final String LOYO_TYPE = "LOYOPAY";
    private static final String PAY_TYPE = "INTERNATIONAL";
    private static final String MEMBER_TYPE = "NATIONAL";

    /**
     * These are static, so they are resolved once when the class is initialized, and Manager must
     * already be able to supply strings at that point.
     */
    private static final String LOYO = Manager.getText(R.string.account);
    private static final String PAYMENT = Manager.getText(R.string.payment_card);
    private static final String MEMBER = Manager.getText(R.string.member_card);


    @Override
    public String title() {
        return Manager.getText(R.string.transactions);
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        rootLayout = (LinearLayout) inflater.inflate(R.layout.transactions_cards, null);
        listView = (ListView) rootLayout.findViewById(R.id.lv_cards_transactions);
        Manager.setMainLayout(rootLayout, 3);
        Manager.showLoading();
        // Both collections are reset so a repeated init does not keep cells or mappings from an
        // earlier load.
        listCells = new ArrayList<>();
        cellAccounts.clear();

        // THREAD_POOL_EXECUTOR lets this request run in parallel instead of waiting behind tasks
        // queued with plain execute().
        new GetCustomerAccountsTask(TransactionsCardsScreen.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Created in code rather than taken from the layout; showErrorMessage(true) inserts it
        // into rootLayout.
        errorMessageTextView = new TextView(Manager.getActivity());
        showErrorMessage(false);
    }

    @Override
    public void onSuccess(ResponseGetAccounts response) {
        showErrorMessage(false);

        Manager.hideLoading();

        accounts = response.getAccounts();

        createList(accounts);
        // sortAndAddSections replaces listCells with a new list that includes header cells, so the
        // adapter and click handler below must use it afterwards.
        sortAndAddSections(listCells);

        ListView list = (ListView) rootLayout.findViewById(R.id.lv_cards_transactions);
        ListAdapter adapter = new ListAdapter(Manager.getActivity(), listCells);
        list.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes listCells directly, which works because the adapter was built from this
                // same list, so positions match.
                ListCell clickedCell = listCells.get(i);

                if (!clickedCell.isSectionHeader()) { // * if clicked list cell isn't a section header. i.e. is a card
                    for (int j = 0; j < accounts.size(); j++) {
                        Account account = accounts.get(j);
                        // Matching is by the account the tapped cell was created from, so only
                        // that account triggers startScreen.
                        if (cellAccounts.get(clickedCell) == account) { // * Compare the selected card data to each card one by one
                            Manager.startScreen(new TransactionDetailsScreen(account));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFail(Integer errorCode) {
        Manager.hideLoading();

        // Only a null code or an internal server error shows the no-accounts message; other codes
        // just hide the loading.
        if (errorCode == null || errorCode.intValue() == JsonResponse.HttpStatusInternalServerError) {
            /*if there are no accounts, show "No Accounts" message*/
            showErrorMessage(true);
        }
    }

    private void createList(List<Account> cards) {
        for (int i = 0; i < cards.size(); i++) {
            // The account's card type becomes the cell's category, which sortAndAddSections later
            // matches against.
            ListCell cell = new ListCell(cards.get(i).getAuthorizedBankProductName(), cards.get(i).getCardType());
            cellAccounts.put(cell, cards.get(i));
            listCells.add(cell);
        }
    }

    /**
     * Collections.sort relies on ListCell's own ordering, and since cards are appended in that
     * order, each section keeps it. Every section gets a header even when empty. Example:
     * categories LOYOPAY, NATIONAL and INTERNATIONAL become loyo header, card, payment header,
     * card, member header, card, six cells in all.
     */
    private void sortAndAddSections(List<ListCell> cards) {
        Collections.sort(cards);

        List<ListCell> loyoList = new ArrayList<>();
        List<ListCell> memberList = new ArrayList<>();
        List<ListCell> paymentList = new ArrayList<>();

        addHeaderToList(LOYO, loyoList);
        addHeaderToList(MEMBER, memberList);
        addHeaderToList(PAYMENT, paymentList);

        for (int i = 0; i < cards.size(); i++) {
            // Each cell must have a non-null category, because contains is called on it.
            if (cards.get(i).getCategory().contains(LOYO_TYPE)) {
                loyoList.add(cards.get(i));
            } else if (cards.get(i).getCategory().contains(PAY_TYPE)) {
                paymentList.add(cards.get(i));
            } else {
                memberList.add(cards.get(i));
            }
        }

        // Section order in the final list is loyo, payment, member, independent of the order in
        // which the headers were made above.
        listCells = new ArrayList<>();
        addToMainList(loyoList);
        addToMainList(paymentList);
        addToMainList(memberList);
    }

    private void addToMainList(List<ListCell> cards) {
        listCells.addAll(cards);
    }

    private void addHeaderToList(String header, List<ListCell> list) {
        // Header cells have a null category and no cellAccounts entry, which is why the click
        // handler skips them.
        ListCell memberHeader = new ListCell(header, null);
        memberHeader.setToSectionHeader();
        list.add(memberHeader);
    }

    private void showErrorMessage(boolean messageShouldBeDisplayed){
        if(!messageShouldBeDisplayed) {
            errorMessageTextView.setVisibility(View.GONE);
        } else {
            errorMessageTextView.setVisibility(View.VISIBLE);
            errorMessageTextView.setText(R.string.error_transactions_noAccountsFound);
            errorMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            errorMessageTextView.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.dynamic_form_desc_color));
            errorMessageTextView.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));
            errorMessageTextView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            errorMessageTextView.setLayoutParams(params);

            // Removing first keeps repeated calls from adding the view twice, since addView fails
            // for a view that already has a parent.
            rootLayout.removeView(errorMessageTextView);
            rootLayout.addView(errorMessageTextView, 0);
        }
    }

    @Override
    public void back() {
        Manager.showAppropriateScreen();
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int resultCode) {
        super.returnFromSync(requestIsSuccessfull, resultCode);
        // Shows the action bar again after the base handling.
        Manager.showActionBar();
    }
}
