package com.ralvavio.hce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter used to show the dialing code in view and to
 * list what country codes belongs to which country in the drop down list
 */

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] countryNames;
    private String[] countryCodes;
    private int mLayout;

    /**
     * objects and codes are parallel: index i of each belongs to the same country. The item count
     * comes from objects, so codes needs at least as many entries. The layout's root must be a
     * TextView.
     */
    public CustomSpinnerAdapter(Context context, int resource, String[] objects, String[] codes) {
        super(context, resource, objects);
        mContext = context;
        mLayout = resource;
        countryNames = objects;
        countryCodes = codes;
    }

    /**
     * Returns a given country codes (e.g +1) position within spinner based on given country code.
     * Example: if spinner text(country code) is +1 this method returns position of that code.
     * @param countryCode given country code that will be searched within spinner
     * @return int position of the given country code element within spinner
     */
    public int getPositionBasedOnCountryCode(String countryCode) {
        // Returns -1 when the code is absent. When several countries share a code, such as +1, the
        // first one in array order wins.
        List<String> list = Arrays.asList(countryCodes);
        return list.indexOf(countryCode);

    }

    /**
     * Returns a given country name position within spinner based on given country name.
     * Example: if dropDown list shown is United states this method will return position of that country name.
     * @param countryName given country name that will be searched within spinner
     * @return int position of the given country name element within spinner
     */
    public int getPositionBasedOnDisplayName(String countryName) {
        List<String> list = Arrays.asList(countryNames);
        // Returns -1 when the name is absent.
        return list.indexOf(countryName);
    }

    /**
     * Return country code at given position within whole spinner
     * @param position int for spinner element that is seeked
     * @return string representing country code for spinner element at given position
     */
    public String getCountryCode(int position) {
        List<String> list = Arrays.asList(countryCodes);
        // Throws IndexOutOfBoundsException for a position outside codes.
        return list.get(position);
    }

    /**
     * Drop-down rows show country names, while the closed spinner shows codes. A new view is
     * inflated every time, and convertView is not reused.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tvCountryName = (TextView) inflater.inflate(mLayout, parent, false);
        tvCountryName.setText(countryNames[position]);
        return tvCountryName;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tvCountryCode = (TextView) inflater.inflate(mLayout, parent, false);
        tvCountryCode.setText(countryCodes[position]);
        return tvCountryCode;
    }
}
