/*
 * A plain holder for one row of a language list. The name and code are fixed at construction, and
 * selected starts false.
 */
package com.solriren.b2b.item;

/**
 * A row of the language list: display name, stored code and selection mark.
 */
public class LanguageItem {

    private String name;
    private String code;
    private boolean selected;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only this item changes; clearing the others is left to whoever holds the list.
     */
    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }
}
