/*
 * Checks that FifoHashtable keeps a key order beside its hash lookup, and that every view follows
 * that order: keys, elements, entrySet, the key and value vectors, and the index lookups. putSort
 * places new keys by a comparator or by natural order instead of at the end. toQuotedStrings
 * writes pairs in a form that UtilFns can split and unquote.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** A Hashtable whose enumerations follow insertion (or sorted) order. */
public class FifoHashtableTest
{
  @Test
  public void keepsInsertionOrderThroughPutRemoveAndReput()
  {
    final FifoHashtable table = new FifoHashtable();
    for(String key : new String[] {"zeta", "alpha", "mid", "beta"})
      table.put(key, key.toUpperCase());
    // Re-putting an existing key replaces its value but keeps its place in the order.
    table.put("alpha", "A2");           //re-put keeps its place
    table.remove("mid");
    table.put("mid", "MID2");           //put after remove goes to the end
    final List<Object> expKeys = Arrays.asList("zeta", "alpha", "beta", "mid");
    // keys, elements, getKeysVector and entrySet all give the same order: zeta, alpha, beta, mid.
    assertEquals(expKeys, Collections.list(table.keys()));
    assertEquals(Arrays.asList("ZETA", "A2", "BETA", "MID2"), Collections.list(table.elements()));
    assertEquals(expKeys, table.getKeysVector());
    final List<Object> entryKeys = new ArrayList<>();
    for(Iterator it = table.entrySet().iterator(); it.hasNext(); )
      entryKeys.add(((Map.Entry)it.next()).getKey());
    assertEquals(expKeys, entryKeys);
    // elementAt and indexOfKey are zero-based: index 2 holds BETA, alpha sits at 1, and a missing
    // key gives -1.
    assertEquals("BETA", table.elementAt(2));
    assertEquals(1, table.indexOfKey("alpha"));
    assertEquals(-1, table.indexOfKey("gone"));

    final FifoHashtable copy = (FifoHashtable)table.clone();
    copy.remove("zeta");
    // Removing a key from the clone leaves the original's order intact, so the two do not share
    // their key list.
    assertEquals(expKeys, table.getKeysVector());
    assertEquals(Arrays.asList("A2", "BETA", "MID2"), copy.getValuesVector());
  }

  @Test
  public void putSortInsertsAtSortedPlace()
  {
    final FifoHashtable table = new FifoHashtable();
    // A raw Comparator that orders keys by string length alone.
    final Comparator byLength = (a, b) -> ((String)a).length() - ((String)b).length();
    for(String key : new String[] {"ccc", "a", "bbbb", "dd", "e"})
      table.putSort(key, Integer.valueOf(key.length()), true, byLength);
    // a and e tie at length 1 and keep their arrival order.
    assertEquals(Arrays.asList("a", "e", "dd", "ccc", "bbbb"), table.getKeysVector());

    final FifoHashtable natural = new FifoHashtable();
    for(String key : new String[] {"Perf", "Agent", "Network", "Group"})
      natural.putSort(key, key, true);
    // Re-putting Agent replaces its value without adding a second key or moving it.
    natural.putSort("Agent", "A2", true);
    assertEquals(Arrays.asList("Agent", "Group", "Network", "Perf"), natural.getKeysVector());
    assertEquals("A2", natural.get("Agent"));
  }

  @Test
  public void toQuotedStringsGivesQuotedKeyValuePairs()
  {
    final FifoHashtable table = new FifoHashtable();
    table.put("host", "h1");
    table.put("note", "say \"hi\"; ok");
    final String str = table.toQuotedStrings(';', true);
    // Each key and value is quoted, inner quotes are escaped with a backslash, and the ; inside
    // the value stays within its quotes.
    assertEquals("\"host\"=\"h1\";\"note\"=\"say \\\"hi\\\"; ok\"", str);
    // Read back as the server reads agent ID messages.
    final int sepPos = UtilFns.findCharPos(str, ';', 0);
    // findCharPos skipped the quoted ; in the value, so sepPos is the separator between the two
    // pairs.
    final String second = str.substring(sepPos + 1);
    final int eqPos = UtilFns.findCharPos(second, '=');
    assertEquals("note", UtilFns.removeQuoteChars(second.substring(0, eqPos), true));
    assertEquals("say \"hi\"; ok", UtilFns.removeQuoteChars(second.substring(eqPos + 1), true));
  }
}
