package model;

import java.util.ArrayList;

/**
 * The list type of JsonModel collections.
 */
public class ItemList<T> extends ArrayList<T> {
}
