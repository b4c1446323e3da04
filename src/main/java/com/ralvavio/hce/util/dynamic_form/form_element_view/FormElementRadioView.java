/*
 * Renders a choice field as a horizontal row of radio buttons, one per option in the view model,
 * with a subtitle, a hidden error line and a description below. Tapping a button looks up the
 * option whose label matches the button text and stores it in the view model as the user's choice.
 * Validation is delegated to the view model, and its result only toggles and fills the error line.
 * The submitted pair carries the chosen option's value, not its label.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementOptionViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementRadioViewModel;

import java.util.ArrayList;
import java.util.List;

public class FormElementRadioView extends BaseFormElementView {

    /**
     * Holds the same object as baseViewModel, narrowed by castDownViewModel; setDefaultValue and
     * the listener read it from inside the constructor, so it must be set during super().
     */
    private FormElementRadioViewModel viewModel;

    /**
     * Layout the constructor receives; the listener searches it for the checked button by id, so
     * the radio group has to sit somewhere inside it.
     */
    private LinearLayout rootLayout;
    private TextView tvSubtitle;
    /**
     * Labels in option order; setupPropertiesOnViews rebuilds this on each call.
     */
    private List<String> options;
    /**
     * Has no initializer on purpose: a Java field initializer runs after super() returns and would
     * wipe out a view assigned during the superclass constructor.
     */
    private RadioGroup radioGroup;
    private TextView tvErrorMessage;
    private TextView tvDescription;


    /**
     * Wiring the listener and the default choice here depends on radioGroup and viewModel already
     * being set, since this class assigns them only in createViews and castDownViewModel.
     */
    public FormElementRadioView(BaseFormElementViewModel baseViewModel, LinearLayout rootLayout) {
        super(baseViewModel);
        this.rootLayout = rootLayout;
        setupListeners();
        setDefaultValue();
    }


    /**
     * Only the view model's choice is set here; no radio button is checked. If several options
     * carry the default value, the last one wins, and with no match nothing is chosen, so
     * getNameAndValue returns null.
     */
    private void setDefaultValue(){
        for(FormElementOptionViewModel optionViewModel : viewModel.getOptions()){
            if(optionViewModel.getValue().equals(viewModel.getDefaultValue()))
            viewModel.setOptionChosenByUser(optionViewModel);
        }
    }

    private void setupListeners() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                // Finding the button by id only works once the group is attached under rootLayout,
                // which addMeToRootLayout does when the element is shown.
                RadioButton radiobutton = rootLayout.findViewById(id);
                String userSelection = radiobutton.getText().toString();

                // Matches by visible text, so two options with the same label end with the later
                // one chosen. Example: tapping "No" with options Yes/1 and No/0 stores the No/0
                // option.
                for(FormElementOptionViewModel optionViewModel : viewModel.getOptions()){
                    if(userSelection.equals(optionViewModel.getLabel())){
                        viewModel.setOptionChosenByUser(optionViewModel);
                    }
                }
            }
        });

    }
    @Override
    public void createViews() {
        tvSubtitle = new TextView(context);
        tvDescription = new TextView(context);
        radioGroup = new RadioGroup(context);

        tvErrorMessage = new TextView(context);
    }

    @Override
    public void styleViews() {

        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvSubtitle.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tvDescription.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvDescription.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tvErrorMessage.setTextColor(ContextCompat.getColor(context, R.color.red));
        tvErrorMessage.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        radioGroup.setOrientation(RadioGroup.HORIZONTAL);

    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());
        options = new ArrayList<>();
        for(FormElementOptionViewModel optionViewModel : viewModel.getOptions()){
            options.add(optionViewModel.getLabel());
        }
        // Buttons are added on each call, so running this twice would double them in the group.
        fillRadioGroupWithOptions(options);
    }

    private void fillRadioGroupWithOptions(List<String> options) {
        RadioButton[] radioButtons = new RadioButton[options.size()];
        for (int i = 0; i < options.size(); i++) {
            radioButtons[i]= new RadioButton(context);
            radioButtons[i].setText(options.get(i));
            // Each button needs its own id so RadioGroup can track the checked one and the
            // listener can find it by that id.
            radioButtons[i].setId(DeviceUtil.generateUniqueId());
            radioGroup.addView(radioButtons[i]);
        }
    }

    @Override
    public boolean shouldBeShown() {
       // Radio elements that are not mandatory are never added to the layout.
       return viewModel.isMandatory();
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementRadioViewModel) baseViewModel;
    }

    @Override
    protected boolean validate() {
        // The view model judges the current choice; this view only shows or hides its message.
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();
        if (!validationStatus.isValid()) {
            tvErrorMessage.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(validationStatus.getErrorMessage());
        } else {
            tvErrorMessage.setVisibility(View.GONE);
        }
        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout layout) {
        if(shouldBeShown()) {
            layout.addView(tvSubtitle);
            layout.addView(radioGroup);

            // The error line starts hidden and is shown only when validate fails.
            tvErrorMessage.setVisibility(View.GONE);
            layout.addView(tvErrorMessage);

            applyMarginBottomOnView(tvDescription);
            layout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Example: a field named "gender" with the chosen option value "f" gives the pair
        // ("gender", "f"); with nothing chosen the result is null.
        return viewModel.getOptionChosenByUser() != null ? new Pair<>(viewModel.getName(), viewModel.getOptionChosenByUser().getValue()) : null;
    }
}
