/*
 * Holds one choice of a form element, built from an Option: label and description are trimmed with
 * StringUtils, while value and checked are copied unchanged. Equality and hashing use all four
 * fields, so options with the same content compare equal.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.communication.model.Option;
import com.ralvavio.hce.util.StringUtils;

public class FormElementOptionViewModel {

    private String label;
    private String description;
    private String value;
    /**
     * Mutable through setChecked and setValue. Both feed hashCode, so an instance must not be
     * changed while it is stored in a hash-based set or used as a map key.
     */
    private boolean checked;

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public FormElementOptionViewModel(final Option option) {
        label = StringUtils.trimSpacesAndNewLines(option.getLabel());
        description = StringUtils.trimSpacesAndNewLines(option.getDescription());
        value = option.getValue();
        checked = option.getChecked();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FormElementOptionViewModel)) return false;

        final FormElementOptionViewModel that = (FormElementOptionViewModel) o;

        if (getChecked() != that.getChecked()) return false;
        // Null-safe comparison: two null descriptions are equal, but a null and a non-null one are
        // not.
        if (getDescription() != null ? !getDescription().equals(that.getDescription()) : that.getDescription() != null)
            return false;
        if (getValue() != null ? !getValue().equals(that.getValue()) : that.getValue() != null)
            return false;
        return !(getLabel() != null ? !getLabel().equals(that.getLabel()) : that.getLabel() != null);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal objects hash alike; a null string
        // adds 0 and a true checked adds 1.
        int result = getDescription() != null ? getDescription().hashCode() : 0;
        result = 31 * result + (getValue() != null ? getValue().hashCode() : 0);
        result = 31 * result + (getChecked() ? 1 : 0);
        result = 31 * result + (getLabel() != null ? getLabel().hashCode() : 0);
        return result;
    }
}
