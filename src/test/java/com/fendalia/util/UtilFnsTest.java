/*
 * Tests UtilFns string helpers by round trips. Values escaped with insertQuoteChars and wrapped in
 * quotes are located with findCharPos, which skips separators inside quotes or after a backslash,
 * and are restored by removeQuoteChars. Quoted list building and parsing, file-name encoding and
 * number parsing are checked the same way, and MiscTests is run with its console output captured.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** Quoting, list parsing, file-name encoding, number parsing and the MiscTests program. */
public class UtilFnsTest
{
  /**
   * The characters insertQuoteChars escapes here: quote, carriage return, newline, tab and
   * backslash.
   */
  private static final String QUOTABLE_CHARS = "\"\r\n\t\\";   //as GUIServices_impl

  @Test
  public void quotedValuesSurviveTheServerMessageFormat()
  {
    // Each value contains a message separator (colon, comma or semicolon) or a quotable character,
    // so parsing must skip over them.
    final String name = "a:b,\"c\"";
    final String prev = "x;y\\z";
    final String cur = "line1\nline2\t,";
    // built as GUIServices_impl.getStationChgdParams does: "name":"prev",S1,"cur",S2
    final String msg = "\"" + UtilFns.insertQuoteChars(name, QUOTABLE_CHARS) + "\":\"" +
        UtilFns.insertQuoteChars(prev, QUOTABLE_CHARS) + "\",S1,\"" +
        UtilFns.insertQuoteChars(cur, QUOTABLE_CHARS) + "\",S2";
    // parsed back as Emailer does
    final int colon = UtilFns.findCharPos(msg, ':', 0);
    // findCharPos from 0 skips the colon inside the quoted name and stops at the one after its
    // closing quote.
    assertEquals(name, UtilFns.removeQuoteChars(msg.substring(0, colon), true));
    final int comma1 = UtilFns.findCharPos(msg, ',', colon + 1);
    assertEquals(prev, UtilFns.removeQuoteChars(msg.substring(colon + 1, comma1), true));
    // Plain indexOf is enough here because S1 has no quotes, so the first comma after it is the
    // separator.
    final int comma2 = msg.indexOf(',', comma1 + 1);
    assertEquals("S1", msg.substring(comma1 + 1, comma2));
    // findCharPos is needed again because cur ends with a comma inside its quotes.
    final int comma3 = UtilFns.findCharPos(msg, ',', comma2 + 1);
    assertEquals(cur, UtilFns.removeQuoteChars(msg.substring(comma2 + 1, comma3), true));
    assertEquals("S2", msg.substring(comma3 + 1));

    // without quotes the escapes alone also reverse; plain text passes unchanged
    assertEquals(prev, UtilFns.removeQuoteChars(UtilFns.insertQuoteChars(prev, QUOTABLE_CHARS), true));
    // Text with no quotes or escapes comes back unchanged.
    assertEquals("1.0", UtilFns.removeQuoteChars("1.0", true));
    // the character only inside quotes (or escaped) is not found
    assertEquals(-1, UtilFns.findCharPos("\"a;b\"x\\;", ';'));
  }

  @Test
  public void quotedListsParseAndBadFormatGivesNull()
  {
    // Spaces around items are trimmed, unquoted items are allowed when the flag is false, and an
    // escaped quote inside quotes yields a plain quote.
    assertEquals(Arrays.asList("a,b", "c", "d\"e"),
                 UtilFns.quotedStringsToVector(" \"a,b\" , c ,\"d\\\"e\"", ',', false));
    final List<String> items = Arrays.asList("Group", "two words", "x,y", "q\"", "");
    // The round trip must hold in both modes, for an empty item and for items holding a space, a
    // comma or a quote.
    for(boolean always : new boolean[] { true, false })
    {
      final String str = UtilFns.enumToQuotedStrings(Collections.enumeration(items), ',', always);
      assertEquals(str, items, UtilFns.quotedStringsToVector(str, ',', always));
    }
    // The one-argument form quotes every item and joins the items with commas.
    assertEquals("\"Group\",\"Network\"",
        UtilFns.enumToQuotedStrings(Collections.enumeration(Arrays.asList("Group", "Network"))));
    // An unclosed quote, text after a closing quote, an empty item, a trailing separator and a
    // quote inside an unquoted item all give null.
    for(String bad : new String[] { "\"abc", "\"a\"x,b", "a,,b", "a,", "a,b\"c" })
      assertNull(bad, UtilFns.quotedStringsToVector(bad, ',', false));
    // With the flag true an unquoted item is a format error, so b makes the whole result null.
    assertNull(UtilFns.quotedStringsToVector("\"a\",b", ',', true));
  }

  @Test
  public void fileNamesAreSafeAndReversible()
  {
    // the archive reader compares these raw directory names, so they stay as they are
    assertEquals("Usage Level", UtilFns.stringToFileName("Usage Level"));
    // Spaces and semicolons pass through unchanged.
    assertEquals("Host;Agent", UtilFns.stringToFileName("Host;Agent"));
    // The cases cover every reserved character, a literal %41 that must come back as written,
    // names made only of dots, and a trailing dot or space.
    for(String str : new String[] { "a/b\\c:d*e?f\"g<h>i|j%41", "..", ".", "end. ", "tab\there" })
    {
      final String fn = UtilFns.stringToFileName(str);
      // The encoded name must contain no reserved character or tab, must not start with a dot, and
      // must not end with a dot or a space.
      assertFalse(fn, fn.matches(".*[/\\\\:*?\"<>|\\t].*") || fn.startsWith(".") ||
                      fn.endsWith(".") || fn.endsWith(" "));
      assertEquals(str, UtilFns.fileNameToString(fn));
    }
  }

  @Test
  public void parseNumberGivesIntegerLongDoubleOrNull()
  {
    assertEquals(Integer.valueOf(42), UtilFns.parseNumber("42"));
    assertEquals(Integer.valueOf(-7), UtilFns.parseNumber(" -7 "));
    // 3000000000 exceeds Integer.MAX_VALUE, so a Long comes back.
    assertEquals(Long.valueOf(3000000000L), UtilFns.parseNumber("3000000000"));
    assertEquals(Double.valueOf(1.5), UtilFns.parseNumber("1.5"));
    // Exponent notation gives a Double even for a whole value.
    assertEquals(Double.valueOf(1000.0), UtilFns.parseNumber("1e3"));
    // Words, a type suffix, NaN, the empty string, two decimal points and null all give null.
    for(String bad : new String[] { "abc", "1f", "NaN", "", "1.2.3", null })
      assertNull(bad, UtilFns.parseNumber(bad));
  }

  @Test
  public void miscTestsPrintsDurations()
  {
    final String out = SystemRig.printed(() -> MiscTests.main(new String[0]));
    // 171296000 ms is 171296 s, that is 86400 s for the day plus 84896 s, which is 23:34:56.
    assertTrue(out, out.contains("171296000 => 1 day 23:34:56"));
    assertTrue(out, out.contains("1000 => 0 days 00:00:01"));     //(true,true) shows 0 days
    assertTrue(out, out.contains("1000 => 00:00:01"));            //(true,false) does not
    // 432000000 ms is five days, shown as a total of 120 hours.
    assertTrue(out, out.contains("432000000 => 120:00:00"));      //(false,false): total hours
  }
}
