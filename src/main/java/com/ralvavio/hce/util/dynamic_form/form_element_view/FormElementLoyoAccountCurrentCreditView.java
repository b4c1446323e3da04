/*
 * Shows a read-only credit summary with three label and amount pairs: granted, used and remaining.
 * createViews inflates a layout resource and looks up its six text views, styleViews formats them,
 * and setupPropertiesOnViews fills the labels from fixed string resources and the amounts from the
 * view model. The element is always shown, always valid and returns no name and value pair, so its
 * only effect on the form is adding its inflated container.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementLoyoAccountCurrentCreditViewModel;

public class FormElementLoyoAccountCurrentCreditView extends BaseFormElementView {
    private RelativeLayout container;
    private LayoutInflater inflater;
    private TextView tvUnit;
    private LinearLayout llUserValueAndUnitContainer;
    private FormElementLoyoAccountCurrentCreditViewModel viewModel;

    private TextView     labelCreditGranted;
    private TextView     creditGranted;
    private TextView     labelCreditUsed;
    private TextView     creditUsed;
    private TextView     labelCreditRemaining;
    private TextView     creditRemaining;

    public FormElementLoyoAccountCurrentCreditView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementLoyoAccountCurrentCreditViewModel) baseViewModel;
    }

    @Override
    public void createViews() {
        inflater = Manager.getInflater();
        // Inflated with a null parent, so the layout root's own layout_ attributes are not
        // applied, and rootLayout's defaults take their place when it is added.
        container = (RelativeLayout) inflater.inflate(R.layout.credit_increase_header, null);
        // Each lookup is cast to TextView, so the layout must hold all six ids as TextViews, or
        // the cast or a later styling call fails.
        labelCreditGranted   = (TextView) container.findViewById(R.id.labelCreditGranted);
        creditGranted        = (TextView) container.findViewById(R.id.creditGranted);
        labelCreditUsed      = (TextView) container.findViewById(R.id.labelCreditUsed);
        creditUsed           = (TextView) container.findViewById(R.id.creditUsed);
        labelCreditRemaining = (TextView) container.findViewById(R.id.labelCreditRemaining);
        creditRemaining      = (TextView) container.findViewById(R.id.creditRemaining);

        llUserValueAndUnitContainer = new LinearLayout(context);
        llUserValueAndUnitContainer.setOrientation(LinearLayout.HORIZONTAL);

    }

    @Override
    public void styleViews() {
        labelCreditGranted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        labelCreditGranted.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        // The text appearance is applied first and the typeface set after it, so the Avenir heavy
        // face takes precedence over any typeface in the style.
        creditGranted.setTextAppearance(Manager.getActivity(), R.style.BigFontTitle);
        creditGranted.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));
        labelCreditUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        labelCreditUsed.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        labelCreditUsed.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));
        creditUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        creditUsed.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_amount_color));
        creditUsed.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));
        labelCreditRemaining.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        labelCreditRemaining.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        labelCreditRemaining.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));
        creditRemaining.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        creditRemaining.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_amount_color));
        creditRemaining.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));
    }

    @Override
    public void setupPropertiesOnViews() {
        labelCreditGranted.setText(R.string.current_credit_amount_title);
        // Values go straight from the view model into the text views, with no formatting in this
        // class.
        creditGranted.setText(viewModel.getCreditGranted());
        labelCreditUsed.setText(R.string.current_credit_used_title);
        creditUsed.setText(viewModel.getCreditUsed());
        labelCreditRemaining.setText(R.string.current_credit_remaining_title);
        creditRemaining.setText(viewModel.getCreditRemaining());
    }

    @Override
    public boolean shouldBeShown() {
        // Always true, so unlike the input views this element does not depend on being mandatory.
        return true;
    }


    @Override
    protected boolean validate() {
        // Nothing here takes input, so validation always passes and no error view exists.
        return true;
    }

    @Override
    protected void addMeToRootLayout(LinearLayout rootLayout) {
        // Adds the inflated container without consulting shouldBeShown, which returns true anyway.
        rootLayout.addView(container);
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Returns null, as the hidden view does, since there is no user input to report.
        return null;
    }
}
