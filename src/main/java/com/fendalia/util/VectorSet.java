/*
 * Keeps a Vector free of repeats by turning add into a check-then-append that refuses an element
 * equal to one already held.
 */
package com.fendalia.util;

import java.util.Vector;

/**
 * A Vector that holds each element only once.
 * @param <E> the element type.
 */
public class VectorSet<E> extends Vector<E>
{
  private static final long serialVersionUID = 1L;

  /**
   * Adds the element unless an equal element is already present.
   * @param obj the element.
   * @return true if the element was added, false if it was a duplicate.
   */
  public synchronized boolean add(E obj)
  {
    // The equality scan runs first, so super.add is reached only for a new element; the whole
    // check-and-add holds the vector's lock.
    return !contains(obj) && super.add(obj);
  }
}
