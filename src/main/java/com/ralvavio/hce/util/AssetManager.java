/*
 * Looks up a drawable resource id for a card colour and asset kind in a static table, and builds a
 * card's asset list from it. setupCardAssets must run before any lookup, because the table starts
 * out null. getCardAssets yields one BACKGROUND entry.
 */
package com.ralvavio.hce.util;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavio.hce.R;
import com.ralvavio.hce.vo.CardAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used to get assets for cards, like the background image.
 */
public class AssetManager {

    private static final String TAG = AssetManager.class.getName();

    private static HashMap<Pair<String, String>, Integer> cardAssets = null;

    public static void setupCardAssets() {
        cardAssets = new HashMap<>();
    }

    private static int getCardAsset(String cardColor, String cardAssetType) {
        // The colour is lowercased, so "Red" and "red" give the same key. A result of -1 means the
        // table has no entry.
        Integer resId = cardAssets.get(new Pair<>(cardColor.toLowerCase(), cardAssetType));
        return resId != null ? resId : -1;
    }

    public static ArrayList<CardAsset> getCardAssets(@NonNull String cardColor) {
        ArrayList<CardAsset> assets = new ArrayList<>();

        // BACKGROUND
        CardAsset asset = new CardAsset();
        asset.mType = "BACKGROUND";
        asset.mImage = getCardAsset(cardColor, asset.mType);

        // If no background is mapped for this colour, the not-activated card drawable is used, so
        // mImage is never -1 on return.
        if (asset.mImage == -1) {
            asset.mImage = R.drawable.card_not_activated;
        }

        assets.add(asset);

        return assets;
    }

}
