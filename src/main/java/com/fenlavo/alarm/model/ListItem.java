/*
 * Holds one drop-down entry as an int key, a shown title and a long value, all set once in the
 * constructor and only read afterwards; nothing here checks them for null or duplicates.
 */
package com.fenlavo.alarm.model;

/**
 * A keyed entry of a drop-down list: its label and the value it stands for.
 */
public class ListItem {

    private final int key;
    private final String title;
    private final long value;

    public ListItem(int key, String title, long value) {
        this.key = key;
        this.title = title;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public long getValue() {
        return value;
    }
}
