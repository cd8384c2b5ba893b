/*
 * Feeds CollectIniParser text through a StringReader and checks what parseStream puts into a
 * StationTable, or, when it returns false, the exact getErrorMessage text. Lines starting with #
 * are comments and [NAME] lines are headers. Under each header come lines of the form staticParam
 * = name, value or dynamicParam = name, value, with the keyword's case ignored. Values may be
 * quoted, and a ';' starts a trailing comment. Reported line numbers count from 1.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** The rules of the simulator's stations ini (CollectIniParser). */
public class CollectIniParserTest
{
  @Test
  public void readsStationSections()
  {
    final StationTable table = new StationTable();
    final CollectIniParser parser = new CollectIniParser(new StringReader(
        "# stations\n[AA-ONE]\n  STATICPARAM = Location, \"North field\"  ; comment\n" +
        "  dynamicParam = UsageLevel, 4\n  dynamicParam = DataLatency, 12\n" +
        "[AA-TWO]\n[AA-THREE]\n  staticParam = Sensor, Broadband\n"));
    // The error message serves as the assertion message, so a failed parse shows why.
    assertTrue(parser.getErrorMessage(), parser.parseStream(table));
    // getKeys gives the stations in file order.
    assertEquals(List.of("AA-ONE", "AA-TWO", "AA-THREE"), Collections.list(table.getKeys()));
    final StationInfo one = table.get("AA-ONE");
    // The quotes keep the inner space, and the ; comment is dropped.
    assertEquals("North field", one.getStaticParam("Location").getData());
    assertEquals("4", one.getDynamicParam("UsageLevel").getData());
    assertEquals("12", one.getDynamicParam("DataLatency").getData());
    // A header with no entries still makes a station, with no static parameters.
    assertFalse(table.get("AA-TWO").getStaticParamsEnum().hasMoreElements());
    assertEquals("Broadband", table.get("AA-THREE").getStaticParam("Sensor").getData());

    // the file may end right after a header: that station is kept and the parse succeeds
    final StationTable table2 = new StationTable();
    assertTrue(new CollectIniParser(new StringReader("[AA-ONE]\n[AA-TWO]\n")).parseStream(table2));
    assertNotNull(table2.get("AA-TWO"));
  }

  @Test
  public void endInsideEntrySucceedsKeepingThatStation()
  {
    // Ending after the parameter name, or after its comma, still succeeds and keeps both stations.
    for(String end : new String[] {"dynamicParam = DataLatency", "staticParam = Sensor,"})
    {
      final StationTable table = new StationTable();
      final CollectIniParser parser = new CollectIniParser(new StringReader(
          "[AA-ONE]\n  staticParam = Location, North\n[AA-TWO]\n  " + end));
      assertTrue(end, parser.parseStream(table));
      assertEquals("North", table.get("AA-ONE").getStaticParam("Location").getData());
      assertNotNull(end, table.get("AA-TWO"));
    }
    // Ending right after '=' fails instead, and the second line is reported.
    final CollectIniParser parser = new CollectIniParser(new StringReader("[AA-ONE]\n  dynamicParam ="));
    assertFalse(parser.parseStream(new StationTable()));
    assertEquals("Unexpected end of file at line 2", parser.getErrorMessage());
  }

  @Test
  public void badInputFails()
  {
    assertError("", "Unexpected end of file at line 1");
    assertError("staticParam = Location, North\n",
                "CollectIniParser.parseStream:  First non comment should be a station name " +
                "in square brackets ('[]') not 'staticParam'.");
    // An empty name does not count as a header.
    assertError("[]\n", "CollectIniParser.parseStream:  First non comment should be a " +
                        "station name in square brackets ('[]') not '[]'.");
    // Without a comma, the value is reported as an illegal string.
    assertError("[AA-ONE]\n  staticParam = Location North\n",
                "Illegal string (\"North\") at line 2");
    assertError("[AA-ONE]\n  dynamicParam = UsageLevel, 4\n  level = 3\n",
                "Illegal string (\"level\") at line 3");
    // A bare '=' before any header is an illegal character.
    assertError("= [AA-ONE]\n", "Illegal character ('=') at line 1");
  }

  private static void assertError(String text, String msg)
  {
    final StationTable table = new StationTable();
    final CollectIniParser parser = new CollectIniParser(new StringReader(text));
    // The input text serves as the failure message, so a failing case can be told apart.
    assertFalse(text, parser.parseStream(table));
    assertEquals(text, msg, parser.getErrorMessage());
  }
}
