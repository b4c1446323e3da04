/*
 * Shows a fixed integer offered by the view model under a label, with an optional unit text on the
 * same row. The element is always shown, always valid and submits nothing, so it is purely
 * informational.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementStaticIntegerViewModel;

public class FormElementStaticIntegerView extends BaseFormElementView {

    private FormElementStaticIntegerViewModel viewModel;

    private TextView tvSubtitle;
    /**
     * Text is the offered integer as a string; the user cannot change it.
     */
    private TextView offeredValue;
    private TextView tvUnit;
    /**
     * Horizontal row used only when a unit exists, to place the number and the unit side by side.
     */
    private LinearLayout llUserValueAndUnitContainer;


    public FormElementStaticIntegerView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);

    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementStaticIntegerViewModel) baseViewModel;
    }

    @Override
    public void createViews() {
        tvSubtitle = new TextView(context);
        offeredValue = new TextView(context);
        tvUnit = new TextView(context);
        llUserValueAndUnitContainer = new LinearLayout(context);
        llUserValueAndUnitContainer.setOrientation(LinearLayout.HORIZONTAL);

    }

    @Override
    public void styleViews() {

        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // setTypeface is called after setTextAppearance so that the style cannot replace the heavy
        // typeface.
        offeredValue.setTextAppearance(Manager.getActivity(), R.style.BigFontTitle);
        offeredValue.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

        tvUnit.setTextAppearance(Manager.getActivity(), R.style.BigFontTitle);
        tvUnit.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        // String.valueOf turns the number into text, for example 250 into "250".
        offeredValue.setText(String.valueOf(viewModel.getOfferedValue()));
        // Without a unit, tvUnit keeps no text and is never attached by addMeToRootLayout.
        if(viewModel.getUnit() != null) {
            tvUnit.setText(viewModel.getUnit());
        }
    }

    @Override
    public boolean shouldBeShown() {
        return true;
    }

    @Override
    protected boolean validate() {
        // Nothing is entered, so there is nothing to reject.
        return true;
    }

    @Override
    protected void addMeToRootLayout(LinearLayout layout) {
        layout.addView(tvSubtitle);

        if(viewModel.getUnit() != null) {
            llUserValueAndUnitContainer.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels, so this gap does not scale with screen density.
            textViewLayoutParams.setMarginEnd(20);
            offeredValue.setLayoutParams(textViewLayoutParams);

            // The value is added before the unit, so the number reads first, as in "250 kWh".
            llUserValueAndUnitContainer.addView(offeredValue);
            llUserValueAndUnitContainer.addView(tvUnit);
            layout.addView(llUserValueAndUnitContainer);
        } else {
            // With no unit, the value is added straight to the form and the row container stays
            // unused.
            layout.addView(offeredValue);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Display-only, so no name/value pair is submitted.
        return null;
    }
}
