/*
 * Holds one choice in a list: an id, the name shown, and whether it is picked.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A row of a single-choice list (the language list).
 */
public class SelectItemVo {

    private String id;
    private String name;
    private boolean select;

    public SelectItemVo(String id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Mutable so a list can move the pick; keeping only one item selected is the caller's job.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
