/*
 * Builds the pages of the start-screen tutorial. When the intro page is hidden, the position is
 * first shifted up by one. Page 0 inflates an intro layout whose background image Picasso loads at
 * the layout's measured size, just before the first draw. Other pages inflate a text layout whose
 * header and HTML body come from StartScreen's lists, prepared on demand, with indices clamped to
 * the last entry. Skinning flags from string resources hide the background or text, or add top
 * padding. The rootView and imageView fields are shared by onCreateView, the pre-draw listeners
 * and onDestroyView, which clears the image and the child views.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

public class StartScreenPageFragment extends Fragment {

    /**
     * The root view is reassigned on each onCreateView and emptied in onDestroyView.
     */
    private RelativeLayout rootView = null;
    /**
     * On the intro page this is set only inside the pre-draw listener. On text pages it is set
     * directly in onCreateView.
     */
    private ImageView imageView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("StartScreenPageFragment", "Creating view");

        int pos = getArguments().getInt("position");

        // With the intro page hidden, bundle position 0 becomes 1 and maps to the first tutorial
        // text.
        if (!StartScreen.isShowFirstPage() || Manager.getActivity().getResources().getText(R.string.skinning_no_first_screen_tutorial).equals("true")) {
            pos++;
        }

        if (pos == 0) {

            rootView = (RelativeLayout) inflater.inflate(R.layout.start_screen_start_element, container, false);

            final RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.start_screen_start_element_relative_layout);
            // A tag of false means the background has not been loaded yet.
            relativeLayout.setTag(false);

            // The background view is made invisible when Manager.skinning reports this flag.
            if (Manager.skinning(R.string.skinning_no_background_on_start_screen)) {
                ImageView tutorialStartBackground = (ImageView) rootView.findViewById(R.id.tutorial_start_background_image_view);
                tutorialStartBackground.setVisibility(View.INVISIBLE);
            }

            if (Manager.skinning(R.string.skinning_tutorial_hide_text)) {
                rootView.findViewById(R.id.shopping_made_easy).setVisibility(View.GONE);
            }
            final ViewTreeObserver obs = relativeLayout.getViewTreeObserver();
            // The background is resized to the layout's size, which is only known once layout has
            // run. The listener removes itself after its first draw, and the tag limits the
            // load to one.
            obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The tag is read as a boolean and set true after the first load, so the load
                    // runs at most once.
                    if (!(boolean) relativeLayout.getTag()) {
                        imageView = (ImageView) rootView.findViewById(R.id.tutorial_start_background_image_view);
                        try {
                            // The flag is checked again here as raw text "true" before loading.
                            if (!getResources().getText(R.string.skinning_no_background_on_start_screen).equals("true")) {
                                Picasso.
                                        with(Manager.getActivity())
                                        .load(R.drawable.bg_image)
                                        .resize(relativeLayout.getWidth(), relativeLayout.getHeight())
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Setting the tag and removing the listener together keep any later
                        // pre-draw from loading again.
                        relativeLayout.setTag(true);
                        relativeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        } else {

            rootView = (RelativeLayout) inflater.inflate(R.layout.start_screen_element, container, false);

            // Without an intro page, the text holder gets an 80dp top padding, keeping its other
            // paddings.
            if (Manager.getActivity().getResources().getText(R.string.skinning_no_first_screen_tutorial).equals("true")) {
                LinearLayout tutorial_holder = (LinearLayout) rootView.findViewById(R.id.tutorial_holder);
                tutorial_holder.setPadding(tutorial_holder.getPaddingLeft(), DeviceUtil.getDensityPixels(80), tutorial_holder.getPaddingRight(), tutorial_holder.getPaddingBottom());
            }

            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.elevation_layout);

            // Texts are also prepared when the body list is empty, since an empty list leaves
            // nothing to index.
            if (StartScreen.getTutorialHeaderStrings() == null || StartScreen.getTutorialStrings() == null || StartScreen.getTutorialStrings().size() == 0) {
                StartScreen.prepareTutorialTexts();
            }

            // The index is clamped to the list. With two strings and pos 3, min(2, 1) picks index
            // 1, the last one.
            String onboardingText = StartScreen.getTutorialStrings().get((pos - 1) > (StartScreen.getTutorialStrings().size() - 1) ? (StartScreen.getTutorialStrings().size() - 1) : (pos - 1));

            final WebView webview = (WebView) rootView.findViewById(R.id.start_screen_element_web_view);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setBackgroundColor(Color.TRANSPARENT);
            // The HTML text is loaded with an empty base URL and JavaScript enabled, over a
            // transparent background.
            webview.loadDataWithBaseURL("", onboardingText, "text/html", "UTF-8", "");
            TextView headerTextView = (TextView) rootView.findViewById(R.id.start_screen_element_header_text_view);
            headerTextView.setText(StartScreen.getTutorialHeaderStrings().get((pos - 1) > (StartScreen.getTutorialHeaderStrings().size() - 1) ? (StartScreen.getTutorialHeaderStrings().size() - 1) : (pos - 1)));

            imageView = (ImageView) rootView.findViewById(R.id.tutorial_image);

            final ViewTreeObserver obs = imageView.getViewTreeObserver();
            imageView.setTag(false);

            obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // This listener only marks the tag and removes itself at the first pre-draw;
                    // it loads nothing.
                    if (!(boolean) imageView.getTag()) {
                        imageView.setTag(true);
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    }

                    return true;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On the first page the image view is only set once the layout has been drawn
        if (imageView != null) {
            // Swapping in a transparent resource releases the displayed image before the views are
            // dropped.
            imageView.setImageResource(android.R.color.transparent);
        }
        // All children of the root are removed.
        rootView.removeAllViews();
    }
}
