/*
 * Text helpers for stripping whitespace and loading a font asset.
 */
package com.ralvavio.hce.util;

import android.graphics.Typeface;

public class StringUtils {

    public static String trimSpacesAndNewLines(String inputString) {
        if (inputString == null){
            return null;
        }
        else {
            // Deletes line breaks and any run of two or more whitespace characters, while single
            // spaces stay, so "a  b\nc d" becomes "abc d".
            return inputString.replaceAll("[\\r\\n]+|[\\s]{2,}", "");
        }
    }

    public static Typeface getAvenirTypeface(AvenirFont font) {
        return Typeface.createFromAsset(Manager.getActivity().getAssets(), font.toString());
    }
}
