package com.ralvavio.hce.screens.transactions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.AccountTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter used to display list of transactions
 */
public class TransactionsListAdapter extends ArrayAdapter<AccountTransaction> {

    /**
     * Starts empty. Items must be added later through ArrayAdapter's methods.
     */
    public TransactionsListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public TransactionsListAdapter(@NonNull Context context, int resource, List<AccountTransaction> accounts) {
        super(context, resource, accounts);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup
            parent) {
        // Get the data item for this position
        AccountTransaction accountTransaction = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in item_transaction holder
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing parent with false applies the parent's layout params without attaching the
            // view.
            convertView = inflater.inflate(R.layout.item_transaction, parent, false);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_transaction_date);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_transaction_amount);
            viewHolder.tvPurchasedPlace = (TextView) convertView.findViewById(R.id.tv_shop_name);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_transaction_type);
            convertView.setTag(viewHolder);
        } else {
            // The tag holds the ViewHolder stored when this view was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // * Populating the data into each TextView

        // * Populating Type of transaction
        viewHolder.tvType.setText(accountTransaction.getType());

        // * Populating Name of purchased place
        viewHolder.tvPurchasedPlace.setText(accountTransaction.getName());

        // * Populating formatted amount
        viewHolder.tvAmount.setText(getAmount(accountTransaction.getFormattedAmount()));

        // * Populating date of transaction
        long transactionTime = accountTransaction.getTransactionDate();
        // getTransactionDate() is read as epoch milliseconds and formatted in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date(transactionTime);
        viewHolder.tvDate.setText(sdf.format(resultdate));

        // Return the completed item_transaction to render on screen
        return convertView;
    }

    /**
     * Splits a converted amount onto two lines. For example, "10.00 EUR (11.50 USD)" becomes
     * "10.00 EUR\n11.50 USD". Without "(" the text is returned unchanged.
     */
    private String getAmount(String formattedAmount) {

        if (formattedAmount.contains("(")) {
            int indexOfBracket = formattedAmount.indexOf("(");
            // Drops the character just before "(" and, below, the final character. This expects a
            // space before the bracket and a closing ")" at the end.
            String customerCurrency = formattedAmount.substring(0, indexOfBracket - 1);
            String originalCurrency = formattedAmount.substring(indexOfBracket + 1, formattedAmount.length() - 1);
            formattedAmount = customerCurrency + "\n" + originalCurrency;
        }
        return formattedAmount;
    }

    // * View holder pattern
    private static class ViewHolder {
        TextView tvType;
        TextView tvPurchasedPlace;
        TextView tvAmount;
        TextView tvDate;
    }
}
