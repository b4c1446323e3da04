/*
 * Base for the view of one form field. The constructor takes the activity, stores the view model
 * and runs the subclass's cast, create, configure and style steps in that order. Subclasses then
 * add themselves to a layout, validate their input and report a name-value pair.
 */
package com.ralvavio.hce.util.dynamic_form;

import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;

public abstract class BaseFormElementView implements BaseFormElementViewContract {

    protected MainActivity context;
    protected BaseFormElementViewModel baseViewModel;

    public BaseFormElementView(BaseFormElementViewModel baseViewModel) {

        //Setup context
        this.context = Manager.getActivity();

        //Save view model
        this.baseViewModel = baseViewModel;


        //Call abstract operations
        castDownViewModel();
        // These run inside the superclass constructor, so fields that a subclass initializes in
        // its declarations or its own constructor are still unset here.
        createViews();
        setupPropertiesOnViews();
        styleViews();
    }

    protected abstract void castDownViewModel();

    protected abstract void addMeToRootLayout(LinearLayout rootLayout);

    protected abstract boolean validate();

    protected abstract Pair<String, String> getNameAndValue();

    //Shared methods
    protected void applyMarginBottomOnView(View view) {
        // Replaces any existing layout params; the view fills its parent's width with 8dp left below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DeviceUtil.fromDp(8));
        view.setLayoutParams(layoutParams);
    }

    protected void applyLayoutWeightOnView(View view, int weight) {
        // Zero width lets a horizontal LinearLayout share space by weight, e.g. weights 1 and 2
        // give one third and two thirds.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }
}
