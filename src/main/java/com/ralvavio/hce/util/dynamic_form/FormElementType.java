/*
 * Lists the kinds of form element, each with the code that toString returns, e.g. STRING gives
 * "text" while STRING_LONG gives "string".
 */
package com.ralvavio.hce.util.dynamic_form;

public enum FormElementType {

    SUBTITLE("heading"),
    GROUP("group"),
    RAW("raw"),
    STRING("text"),
    STRING_LONG("string"),
    HIDDEN("hidden"),
    INTEGER("integer"),
    DECIMAL("decimal"),
    LIST("list"),
    RADIO("radio"),
    CHECKBOX("checkbox"),
    CONFIRMATION("confirmation");

    private final String text;

    private FormElementType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
