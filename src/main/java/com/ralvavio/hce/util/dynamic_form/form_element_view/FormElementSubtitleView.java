/*
 * Displays a section heading in an 18sp heavy font from the view model's label and adds it to the
 * form only when that label has text. It submits no value, and its validity comes from the view
 * model.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementSubtitleViewModel;

public class FormElementSubtitleView extends BaseFormElementView {

    private FormElementSubtitleViewModel viewModel;
    private TextView tvSubtitle;

    public FormElementSubtitleView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementSubtitleViewModel) baseViewModel;
    }
    @Override
    public void setupPropertiesOnViews() {
        // A null label is passed through here too; shouldBeShown keeps such a view off the layout.
        tvSubtitle.setText(viewModel.getLabel());
    }

    @Override
    public boolean shouldBeShown() {
        // Both null and "" hide the heading, while a label of only spaces still counts as text and
        // is shown.
        return viewModel.getLabel() != null && !viewModel.getLabel().isEmpty();
    }

    @Override
    public void createViews() {
        tvSubtitle = new TextView(context);
    }

    @Override
    public void styleViews() {
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvSubtitle.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));
    }


    @Override
    protected boolean validate() {
        // Validity comes entirely from the view model, since nothing here can be edited.
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();
        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout layout) {
        if(shouldBeShown()) {
            layout.addView(tvSubtitle);
            // The bottom margin is applied after the view has been added, to separate the heading
            // from the next element.
            applyMarginBottomOnView(tvSubtitle);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // A heading carries no data, so the form gets no name/value pair from it.
        return null;
    }
}
