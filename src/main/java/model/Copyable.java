/*
 * A generic contract for copying the state of another instance of T into this one.
 */
package model;

/**
 * Takes over the values of another object of its kind.
 */
public interface Copyable<T> {

    void copyFrom(T another);
}
