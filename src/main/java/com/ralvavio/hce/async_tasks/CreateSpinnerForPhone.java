package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.CustomSpinnerAdapter;
import com.ralvavio.hce.async_tasks.response_listeners.CreateSpinnerListener;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * AsyncTask that creates adapter for spinner with localized country names and dialing codes.
 */

public class CreateSpinnerForPhone extends AsyncTask<String, Void, String> {

    /**
     * localeList, listCountryName and listCountryCode share one order, so index i in each refers
     * to the same region.
     */
    private List<Locale> localeList;
    private List<String> listCountryCode;
    private List<String> listCountryName;
    private String[] countryCode;
    private String[] countryName;

    private CreateSpinnerListener listener;
    private CustomSpinnerAdapter adapter;
    private PhoneNumberUtil phoneUtil;

    public CreateSpinnerForPhone(CreateSpinnerListener listener) {
        this.listener = listener;
        listCountryCode = new ArrayList<>();
        listCountryName = new ArrayList<>();
        localeList = new ArrayList<>();
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {
        // The data must be built first, because the adapter takes the finished arrays.
        createDataForSpinner();
        createAdapter();
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {}

    @Override
    protected void onPostExecute(String s) {
        // The result string is always null; only the adapter is passed on.
        listener.onCreateSpinnerFinish(adapter);
    }

    /**
     * Method that calls other methods which prepare everything needed for this class to create a
     * spinner with localized names of countries and respected dialing codes(phone number matters)
     */
    private void createDataForSpinner() {
        // Sorting happens in createLocaleList before the lists are filled, so names and codes come
        // out in the same sorted order.
        createLocaleList();
        fillCountryLists();
        createCountryNameTable(listCountryName);
        createCountryCodeTable(listCountryCode);
    }

    /**
     * Creates list of {@link Locale}. Locales are later used to know localized names of countries.
     * Adds new instance of Locale in list by passing supported regions from {@link PhoneNumberUtil}
     */
    private void createLocaleList() {
        Set<String> setRegions = phoneUtil.getSupportedRegions();
        List<String> allRegions = new ArrayList<>();
        allRegions.addAll(setRegions);
        // The set from getSupportedRegions has no fixed order, so the sort below decides the
        // spinner order. Each Locale carries only a region and no language.
        for (String region : allRegions) {
            localeList.add(new Locale("", region));
        }
        Manager.sortLocaleBaseOnCountryName(localeList);
    }

    /**
     * Method that fills country names list and country codes list. These lists are later turned into
     * arrays countryName[] and countryCode[] which are used to initialize instance
     * of {@link CustomSpinnerAdapter} that is used for spinner.
     */
    private void fillCountryLists() {
        for (Locale locale : localeList) {
            String countryStr = locale.getCountry();
            // getDisplayCountry names the region in the language of the device's default locale.
            String coutryNameStr = locale.getDisplayCountry();
            listCountryName.add(coutryNameStr);
            // Stored as "+" plus the number; for example, region US gives "+1". Several regions
            // can share one code.
            listCountryCode.add("+" + phoneUtil.getCountryCodeForRegion(countryStr));
        }
    }

    /**
     * Method that takes list of countries codes and store it in class field countryCode[]. This
     * field will be later used in creation of {@link CustomSpinnerAdapter}
     * @param listCountryCode list of countries codes that is used to create array of same values
     */
    private void createCountryCodeTable(List<String> listCountryCode) {
        countryCode = new String[listCountryCode.size()];
        listCountryCode.toArray(countryCode);
    }

    /**
     * Method that takes list of countries names and store it in class field countryName[]. This
     * field will be later used in creation of {@link CustomSpinnerAdapter}
     * @param listCountryName list of countries names that is used to create array of same values
     */
    private void createCountryNameTable(List<String> listCountryName) {
        countryName = new String[listCountryName.size()];
        listCountryName.toArray(countryName);
    }

    /**
     * This method creates instance of {@link CustomSpinnerAdapter}. It needs number of parameters in order
     * to initialize instance of adapter. We pass the activity, spinner item layout, string array of
     * country names and string array of country codes
     */
    private void createAdapter() {
        adapter = new CustomSpinnerAdapter(Manager.getActivity(), R.layout.my_profile_spinner_item, countryName, countryCode);
        // CustomSpinnerAdapter overrides getDropDownView with its own layout, so this resource is
        // not used for drop-down rows.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
