/*
 * Gives a SwipeRefreshLayout a single-colour spinner by passing colorPrimary three times, and
 * turns pull-to-refresh on or off.
 */
package com.ralvavio.hce.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ralvavio.hce.R;

public class SwipeHelper {

    public static void setupSRL(SwipeRefreshLayout srl, boolean enabled) {

        //Setup srl
        srl.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        srl.setEnabled(enabled);
    }
}
