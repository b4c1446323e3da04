/*
 * Inflates one tutorial page of the signing flow and fills its header and body from text lists
 * held by SigningScreen, preparing those lists on first use. When the first page is not shown, the
 * page position from the bundle is shifted by one so that text index pos - 1 lines up with the
 * page. Indices past the end of a list clamp to its last entry. When the body equals the
 * sign-account body resource, three extra text views show follow-up lines; otherwise they are
 * hidden. The page-change listener methods do nothing.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.registration.SigningScreen;
import com.ralvavio.hce.util.Manager;

public class SigningScreenPageFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ImageView startPageImageViewTopLeft;
    private RelativeLayout rootView = null;
    private static final String TAG = Manager.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.tutorial_screen_element, container, false);

        int pos = getArguments().getInt("position");
        startPageImageViewTopLeft = (ImageView) rootView.findViewById(R.id.start_page_image_view_top_left);

        // If the first page is hidden, or the skin flag string reads "true", the position is
        // raised by one so that page 0 reads text index 0.
        if (!SigningScreen.isShowFirstPage() || Manager.getActivity().getResources().getText(R.string.skinning_no_first_screen_tutorial).equals("true")) {
            pos++;
        }

        TextView first = (TextView) rootView.findViewById(R.id.start_screen_element_text_view_1);
        TextView second = (TextView) rootView.findViewById(R.id.start_screen_element_text_view_2);
        TextView third = (TextView) rootView.findViewById(R.id.start_screen_element_text_view_3);
        // Both lists are prepared together if either is missing.
        if (SigningScreen.getTutorialSignHeaderStrings() == null || SigningScreen.getTutorialSignStrings() == null) {
            SigningScreen.prepareTutorialTexts();
        }
        TextView textView = (TextView) rootView.findViewById(R.id.start_screen_element_text_view);
        // The index is the smaller of pos - 1 and the last index. With three strings and pos 5,
        // min(4, 2) gives 2, the last entry.
        String signText = SigningScreen.getTutorialSignStrings().get((pos - 1) > (SigningScreen.getTutorialSignStrings().size() - 1) ? (SigningScreen.getTutorialSignStrings().size() - 1) : (pos - 1));
        String signBodyText = getResources().getString(R.string.sign_account_body);
        // The extra lines are chosen by comparing the body text with the resource string, not by
        // page number.
        if (signText.equals(signBodyText)) {
            first.setVisibility(View.VISIBLE);
            first.setText(R.string.sign_account_body_2);
            second.setVisibility(View.VISIBLE);
            second.setText(R.string.sign_account_body_3);
            third.setVisibility(View.VISIBLE);
            third.setText(R.string.sign_account_body_4);
            textView.setText(R.string.sign_account_body);
        } else {
            first.setVisibility(View.GONE);
            second.setVisibility(View.GONE);
            third.setVisibility(View.GONE);
            textView.setText(signText);
        }
        TextView headerTextView = (TextView) rootView.findViewById(R.id.start_screen_element_header_text_view);

        // The header index is clamped against the header list separately, because it may differ in
        // size from the body list.
        headerTextView.setText(SigningScreen.getTutorialSignHeaderStrings().get((pos - 1) > (SigningScreen.getTutorialSignHeaderStrings().size() - 1) ? (SigningScreen.getTutorialSignHeaderStrings().size() - 1) : (pos - 1)));
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
