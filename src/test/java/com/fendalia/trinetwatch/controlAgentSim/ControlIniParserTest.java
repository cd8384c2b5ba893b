/*
 * Feeds ini text straight to ControlIniParser through a StringReader and checks both what
 * parseStream returns and the tables it fills. Each parse call builds new type and station tables,
 * so the assertions after it see only that text. HEAD, TYPE_A and TYPE_B make a valid file for
 * levels 1 and 3. The rejection cases each change one piece of that file and check the error
 * message.
 */
package com.fendalia.trinetwatch.controlAgentSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import org.junit.Test;

/** The control ini's rules: the sections, the level list, the usage lines, the station lists. */
public class ControlIniParserTest
{
  /**
   * Declares levels 1 and 3; every type must then give exactly one usage line for each of them.
   */
  private static final String HEAD = "[USAGES]\n  numbers = 1, 3\n[CONTROL]\n";
  /**
   * The absolute path with slashes checks that the parser rebuilds a script path whole.
   */
  private static final String TYPE_A = "  type = A\n    usage = 1, /opt/lev/a1.sh, 20\n" +
                                       "    usage = 3, a3.sh, 40\n";
  private static final String TYPE_B = "  type = B\n    usage = 1, b1.sh, 5\n" +
                                       "    usage = 3, b3.sh, 6\n";

  private StationTypeTable typesTable;
  private StationTable stationsTable;

  /**
   * Uses the input text as the assertion message so that a failure shows which input broke;
   * returns the parser so callers can read getErrorMessage.
   */
  private ControlIniParser parse(String text, boolean expectOk)
  {
    typesTable = new StationTypeTable();
    stationsTable = new StationTable();
    final ControlIniParser parser = new ControlIniParser(new StringReader(text));
    assertEquals(text, expectOk, parser.parseStream(typesTable, stationsTable));
    return parser;
  }

  /** Keywords in any case, comments, a script path rebuilt around its slashes. */
  @Test
  public void acceptsFile()
  {
    // Lower-, upper- and mixed-case keywords and a '#' comment must all be accepted.
    parse("[usages]  # levels\n NUMBERS = 1, 3\n[Control]\n" + TYPE_A + TYPE_B +
          "[STATIONS]\n  Control = A Stations = S1, S2\n  control = B stations = S3\n", true);
    assertEquals("/opt/lev/a1.sh", typesTable.getScriptPath(1, "A"));
    // 40 comes from the "3, a3.sh, 40" line of type A and is read back as an Integer.
    assertEquals(Integer.valueOf(40), typesTable.getTimeout(3, "A"));
    assertEquals("b3.sh", typesTable.getScriptPath(3, "B"));
    assertEquals("A", stationsTable.get("S2").getType());
    assertEquals("B", stationsTable.get("S3").getType());
  }

  @Test
  public void rejectsErrors()
  {
    final String stations = "[STATIONS]\n  control = A stations = S1\n" +
                            "  control = B stations = S3\n";
    // the level list: numbers without a comma, a doubled comma, a comma before [CONTROL]
    assertTrue(parse("[USAGES]\n  numbers = 1 3\n[CONTROL]\n" + TYPE_A + TYPE_B + stations,
                     false).getErrorMessage().endsWith("(',' expected)"));
    assertNotNull(parse("[USAGES]\n  numbers = 1,, 3\n[CONTROL]\n" + TYPE_A + TYPE_B + stations,
                        false).getErrorMessage());
    // After a comma the parser wants a level number and finds the section header instead.
    assertTrue(parse("[USAGES]\n  numbers = 1, [CONTROL]\n" + TYPE_A + stations, false)
               .getErrorMessage().endsWith("(level number expected after ',')"));
    // the first word is not [USAGES]
    assertNotNull(parse("numbers = 1, 3\n", false).getErrorMessage());
    // a type with fewer usage lines than levels; a level twice; a timeout that is no number
    assertNotNull(parse(HEAD + "  type = A\n    usage = 1, a1.sh, 20\n" + TYPE_B + stations,
                        false).getErrorMessage());
    // Level 1 given twice, so level 3 is never given.
    assertNotNull(parse(HEAD + "  type = A\n    usage = 1, a1.sh, 20\n    usage = 1, a.sh, 2\n" +
                        TYPE_B + stations, false).getErrorMessage());
    assertNotNull(parse(HEAD + "  type = A\n    usage = 1, a1.sh, 20\n    usage = 3, a.sh, x\n" +
                        TYPE_B + stations, false).getErrorMessage());
    // the file ends before [STATIONS], or before every type has its control entry
    assertTrue(parse(HEAD + TYPE_A + TYPE_B, false).getErrorMessage()
               .startsWith("Unexpected end of file"));
    // Type B gets no control line before the text ends.
    assertTrue(parse(HEAD + TYPE_A + TYPE_B + "[STATIONS]\n  control = A stations = S1\n",
                     false).getErrorMessage().startsWith("Unexpected end of file"));
    // station names without a comma between them
    assertTrue(parse(HEAD + TYPE_A + TYPE_B + "[STATIONS]\n  control = A stations = S1 S2\n" +
                     "  control = B stations = S3\n", false).getErrorMessage()
               .endsWith("(',' expected)"));
  }
}
