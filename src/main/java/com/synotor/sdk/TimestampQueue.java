/*
 * LinkedList subclass adding first(), which, like getFirst, throws NoSuchElementException when
 * empty.
 */
package com.synotor.sdk;

import java.util.LinkedList;

/**
 * A first-in first-out list of times, oldest first.
 */
public class TimestampQueue<T> extends LinkedList<T> {
    /** The oldest entry. */
    public T first() {
        return getFirst();
    }
}
