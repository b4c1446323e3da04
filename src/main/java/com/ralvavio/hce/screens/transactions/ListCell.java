package com.ralvavio.hce.screens.transactions;

/**
 * One row of the accounts list: an account (name and card category) or a section header. Rows
 * sort by name.
 */
public class ListCell implements Comparable<ListCell> {

    private String name;

    private String category;

    private boolean isSectionHeader;

    public ListCell(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setToSectionHeader() {
        isSectionHeader = true;
    }

    @Override
    public int compareTo(ListCell other) {
        return name.compareTo(other.name);
    }
}
