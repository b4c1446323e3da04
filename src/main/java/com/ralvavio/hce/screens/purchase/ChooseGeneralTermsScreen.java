/*
 * Shows the name of each terms document in a plain list and opens the tapped document's URL
 * through an ACTION_VIEW intent. init calls Manager.setSecondaryPreviousScreen before building the
 * view, and back returns through Manager.goBackToSecondaryPreviousScreen. The names list is built
 * in the same order as terms, so list position i always refers to terms.get(i).
 */
package com.ralvavio.hce.screens.purchase;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.Term;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;
import java.util.List;

public class ChooseGeneralTermsScreen extends Screen {
    private List<Term> terms = null;
    /**
     * Holds document names, not URLs, index-aligned with terms; rebuilt on every init.
     */
    private List<String> urls = null;
    private LayoutInflater inflater;
    private LinearLayout rootLayout;

    public ChooseGeneralTermsScreen(List<Term> terms) {
        this.terms = terms;
    }

    @Override
    public String title() {
        return Manager.getText(R.string.general_account_terms);
    }

    @Override
    public void init() {
        Manager.setSecondaryPreviousScreen();
        createUrlsList();
        inflater = Manager.getInflater();
        rootLayout = (LinearLayout) inflater.inflate(R.layout.choose_general_terms, null);
        ListView listView = (ListView) rootLayout.findViewById(R.id.lv_terms);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Manager.getActivity(),
                android.R.layout.simple_list_item_1, urls);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on the adapter list matching terms position by position to pick the URL.
                String url = terms.get(i).getDocumentUrl();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Manager.getActivity().startActivity(browserIntent);
            }
        });
        Manager.setMainLayout(rootLayout, Integer.valueOf(3));
    }

    @Override
    public void back() {
        Manager.goBackToSecondaryPreviousScreen(2);
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    /**
     * Requires terms to be non-null; an empty terms list gives an empty list on screen.
     */
    private void createUrlsList() {
        urls = new ArrayList<>();
        for (int i = 0; i < terms.size(); i++) {
            urls.add(terms.get(i).getDocumentName());
        }
    }
}
