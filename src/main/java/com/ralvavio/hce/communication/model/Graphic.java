package com.ralvavio.hce.communication.model;

/**
 * The card graphic of a CardType: its id (the same id as a card's graphicId) and image URL.
 */
public class Graphic {

    private Integer id;
    private String url;

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "id=" + id + ", url=" + url;
    }
}
