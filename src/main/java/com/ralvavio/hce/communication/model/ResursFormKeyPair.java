package com.ralvavio.hce.communication.model;

/**
 * One answered form field (name and value) of a credit application.
 */
public class ResursFormKeyPair {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
