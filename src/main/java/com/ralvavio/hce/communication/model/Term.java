package com.ralvavio.hce.communication.model;

/**
 * A general-terms document: its title and the URL of its PDF.
 */
public class Term {

    private String documentName;
    private String documentUrl;

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }
}
