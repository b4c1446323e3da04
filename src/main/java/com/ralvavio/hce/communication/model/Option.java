/*
 * Read-only choice within Options.
 */
package com.ralvavio.hce.communication.model;

/**
 * One choice inside Options.
 */
public class Option {

    private String label;
    private String description;
    private String value;
    private boolean checked;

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

    @Override
    public String toString() {
        // Leaves out description. For example, a choice "Yes" with value 1 that is not checked
        // prints "label=Yes, value=1, checked=false".
        return "label=" + label + ", value=" + value + ", checked=" + checked;
    }
}
