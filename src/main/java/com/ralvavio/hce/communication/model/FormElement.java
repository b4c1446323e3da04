/*
 * Read-only description of one credit application form element. Fields have no setters, so an
 * instance carries only what was filled in when the reply was read. A boolean or int the reply
 * leaves out keeps its Java default (false or 0), so getMandatory and getMask then read false and
 * getMin, getMax and getLength read 0.
 */
package com.ralvavio.hce.communication.model;

import java.util.List;

/**
 * One element of a credit application form. type picks the view model (FormElementViewModelFactory);
 * options holds one Options entry for list, radio, checkbox and confirmation elements.
 */
public class FormElement {

    private String name;
    private String type;
    private String label;
    private String description;
    private String format;
    private String formatMessage;
    private String unit;
    private String defaultValue;
    private boolean mandatory;
    private boolean mask;
    private int min;
    private int max;
    private int length;
    /**
     * Null unless filled in. getOptions returns this list itself, not a copy, so changes made
     * through it show here.
     */
    private List<Options> options;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public String getFormatMessage() {
        return formatMessage;
    }

    public String getUnit() {
        return unit;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public boolean getMask() {
        return mask;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getLength() {
        return length;
    }

    public List<Options> getOptions() {
        return options;
    }
}
