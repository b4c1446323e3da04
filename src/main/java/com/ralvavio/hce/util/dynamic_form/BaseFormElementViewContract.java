/*
 * Construction steps that every form element view implements, plus whether the view should be
 * shown.
 */
package com.ralvavio.hce.util.dynamic_form;

public interface BaseFormElementViewContract {

    void createViews();

    void setupPropertiesOnViews();

    void styleViews();

    boolean shouldBeShown();
}
