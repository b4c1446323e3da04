/*
 * Groups package-private references to the views of one card item, together with the WalletCard
 * they show, so that code in the same package can reach them without repeated lookups. It has no
 * methods, and nothing is filled in here.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.vo.WalletCard;

public class ViewHolder {
    RelativeLayout mainCardLayout;
    LinearLayout cardDescriptionLinearLayout;
    RelativeLayout deleteCardRelativeLayout;
    RelativeLayout defaultCardRelativeLayout;
    RelativeLayout addAliasRelativeLayout;
    RelativeLayout moreOptionsRelativeLayout;
    LinearLayout moreOptionsLinearLayout;
    TextView moreOptionsTextView;
    TextView cardAlias;
    ImageView ivMoreOptions;
    ImageView defaultCardImageView;

    RelativeLayout hideCardRelativeLayout;
    TextView hideCardTextView;
    ImageView hideCardImageView;

    RelativeLayout availableHolder;
    RelativeLayout creditHolder;
    RelativeLayout bonusHolder;
    TextView availableAmountTextView;
    TextView creditAmountTextView;
    TextView bonusAmountTextVIew;
    RelativeLayout cardContainerRelativeLayout;
    RelativeLayout featureLayout;
    TextView tokenPan;

    /**
     * This is the card whose data the referenced views display.
     */
    WalletCard card;
}
