/*
 * Extends Hashtable with a parallel key Vector that fixes entry order: put appends new keys,
 * putSort inserts them at a sorted position, and remove and clear update the Vector along with the
 * table. Enumerations, entrySet, the vector getters and the positional methods all walk that
 * Vector, and each returns a new collection, so the table can change while one is in use. All
 * changing methods are synchronized on the table, so the key Vector and the hash entries are
 * updated together under one lock.
 */
package com.fendalia.util;

import java.util.AbstractMap;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A Hashtable that keeps its entries in order: the order in which keys were first put
 * (putting an existing key again keeps its place), or the sorted place given by putSort.
 * Every enumeration, the entry set and the positional methods follow that order. The
 * enumerations work on a copy, so the table may be changed while one is in use.
 */
public class FifoHashtable extends Hashtable
{
  /** The keys in table order. */
  private Vector keysVec = new Vector();

  /**
   * Puts a value; a new key goes at the end.
   * @param key the key.
   * @param value the value.
   * @return the previous value for the key, or null if none.
   */
  public synchronized Object put(Object key, Object value)
  {
    // Hashtable refuses null values, so a null old value means the key is new and only then is
    // appended; putting an existing key again keeps its position.
    final Object oldObj = super.put(key, value);
    if(oldObj == null)
      keysVec.add(key);
    return oldObj;
  }

  /**
   * Puts a value; a new key goes at its sorted place.
   * @param key the key.
   * @param value the value.
   * @param sortByKeyFlag true to sort by the keys; false to sort by the values.
   * @param comp the comparator for the keys or values, or null for their natural order.
   * @return the previous value for the key, or null if none.
   */
  public synchronized Object putSort(Object key, Object value, boolean sortByKeyFlag,
                                                                        Comparator comp)
  {
    // An existing key keeps its position and only gets the new value.
    if(containsKey(key))
      return put(key, value);
    final Object newObj = sortByKeyFlag ? key : value;
    int idx = 0;
    final int size = keysVec.size();
    // Stops at the first entry that compares greater, so equal entries stay in arrival order:
    // inserting 3 into 1, 3, 5 stops at 5, giving index 2. Without a comparator the sorted object
    // must be Comparable, or a ClassCastException is thrown.
    while(idx < size)
    {      //find the first entry that sorts after the new one
      final Object obj = sortByKeyFlag ? keysVec.elementAt(idx) : get(keysVec.elementAt(idx));
      if(((comp != null) ? comp.compare(newObj, obj) :
                                        ((Comparable)newObj).compareTo(obj)) < 0)
      {
        break;
      }
      ++idx;
    }
    super.put(key, value);
    // idx equals size when no entry sorts after the new one, so the key then goes to the end.
    keysVec.insertElementAt(key, idx);
    return null;
  }

  /**
   * Puts a value; a new key goes at its sorted place (natural order).
   * @param key the key.
   * @param value the value.
   * @param sortByKeyFlag true to sort by the keys; false to sort by the values.
   * @return the previous value for the key, or null if none.
   */
  public Object putSort(Object key, Object value, boolean sortByKeyFlag)
  {
    return putSort(key, value, sortByKeyFlag, null);
  }

  /**
   * Removes an entry.
   * @param key the key.
   * @return the removed value, or null if none.
   */
  public synchronized Object remove(Object key)
  {
    final Object oldObj = super.remove(key);
    // A non-null result proves the key was present, since the table holds no null values;
    // Vector.remove(Object) then drops it by equals.
    if(oldObj != null)
      keysVec.remove(key);
    return oldObj;
  }

  /** Removes all entries. */
  public synchronized void clear()
  {
    super.clear();
    keysVec.clear();
  }

  /** @return a shallow copy with the same order. */
  public synchronized Object clone()
  {
    final FifoHashtable tableObj = (FifoHashtable)super.clone();
    // super.clone copies only the field reference, so the key Vector is cloned here or both tables
    // would share one order.
    tableObj.keysVec = (Vector)keysVec.clone();
    return tableObj;
  }

  /** @return the values, in table order. */
  public synchronized Enumeration elements()
  {
    return getValuesVector().elements();
  }

  /** @return the keys, in table order. */
  public synchronized Enumeration keys()
  {
    return getKeysVector().elements();
  }

  /** @return a copy of the entries, in table order. */
  public synchronized Set entrySet()
  {
    final LinkedHashSet setObj = new LinkedHashSet();
    // The entries are immutable snapshots in a new set, so changes to the set do not reach the
    // table and setValue on an entry throws UnsupportedOperationException.
    for(Object key : keysVec)
      setObj.add(new AbstractMap.SimpleImmutableEntry(key, get(key)));
    return setObj;
  }

  /** @return a new Vector of the keys, in table order. */
  public synchronized Vector getKeysVector()
  {
    return new Vector(keysVec);
  }

  /** @return a new Vector of the values, in table order. */
  public synchronized Vector getValuesVector()
  {
    final Vector vec = new Vector(keysVec.size());
    for(Object key : keysVec)
      vec.add(get(key));
    return vec;
  }

  /**
   * @param idx the position.
   * @return the value at the position.
   */
  public synchronized Object elementAt(int idx)
  {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for a position outside 0 to size
    // minus 1.
    return get(keysVec.elementAt(idx));
  }

  /**
   * @param key the key.
   * @return the position of the key, or -1 if it is not in the table.
   */
  public synchronized int indexOfKey(Object key)
  {
    return keysVec.indexOf(key);
  }

  /**
   * Makes a list of the entries in table order, as key=value items with each key and value
   * in double quotes (special characters escaped as by UtilFns.insertQuoteChars), for example
   * <code>"host"="h1";"type"="Simulator"</code>. UtilFns.findCharPos and removeQuoteChars
   * read such items back.
   * @param sepChar the separator between entries.
   * @param alwaysQuoteFlag true to quote every key and value; false to quote only those that
   * need it (empty, or holding a quote, '\', '=', the separator or leading/trailing blanks).
   * @return the list string.
   */
  public synchronized String toQuotedStrings(char sepChar, boolean alwaysQuoteFlag)
  {
    final StringBuilder buff = new StringBuilder();
    for(Object key : keysVec)
    {
      if(buff.length() > 0)
        buff.append(sepChar);
      // Passes '=' and the separator as extra special characters, for example "=;" with a ';'
      // separator, so keys or values holding either get quoted and can be read back.
      UtilFns.appendQuoted(buff, String.valueOf(key), "=" + sepChar, alwaysQuoteFlag);
      buff.append('=');
      UtilFns.appendQuoted(buff, String.valueOf(get(key)), "=" + sepChar, alwaysQuoteFlag);
    }
    return buff.toString();
  }
}
