/*
 * Registers six items on one CfgProperties, each with a name, default, short switch and
 * description, then fills them from a file and the command line. As the tests require, an item
 * takes the command-line value if given, else the file value, else its default. Failed loads
 * return false and leave a message naming the item in getErrorMessage, and the item keeps its
 * previous value.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Configuration items filled from a properties file and from the command line. */
public class CfgPropertiesTest
{
  @Rule
  public TemporaryFolder tmpDir = new TemporaryFolder();

  /**
   * Fields are set up anew for each test instance, so every test starts from fresh items at their
   * defaults.
   */
  private final CfgProperties cfgProps = new CfgProperties();
  private final CfgPropItem refFileProp =
                  cfgProps.add("GUIAcceptorRefFile", "gui_acceptor_ior.ref", "g", "IOR file");
  private final CfgPropItem maxConnProp =
                  cfgProps.add("maxConnAttempts", Integer.valueOf(25), "x", "Max attempts");
  private final CfgPropItem cycleProp =
                  cfgProps.add("cycleTimeHours", Double.valueOf(2), "y", "Cycle time");
  private final CfgPropItem terminateAllProp =
                  cfgProps.add("terminateAll", Boolean.FALSE, "tall", "Terminate all");
  /**
   * The default is an empty string, which the file and then the command line override.
   */
  private final CfgPropItem siteIdProp = cfgProps.add("terminateSiteID", "", "id", "Site ID");
  /**
   * This item has no short switch, and its validator rejects values outside 0.5 to 86400, as
   * badValuesAreReported checks.
   */
  private final CfgPropItem delayProp =
                  cfgProps.add("connectionDelaySeconds", 60.0, null, "Delay").setValidator(0.5, 86400.0);

  private String writeCfgFile(String text) throws IOException
  {
    final File file = tmpDir.newFile("test.ini");
    // ISO-8859-1 is the usual encoding for properties files.
    Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return file.getPath();
  }

  @Test
  public void commandLineWinsOverFileWhichWinsOverDefault() throws IOException
  {
    // Both = and : separate key from value, and lines starting with # are comments.
    final String fName = writeCfgFile("# comment\nGUIAcceptorRefFile = from_file.ref\n" +
                              "maxConnAttempts=3\ncycleTimeHours: 4.5\nterminateSiteID=FILE\n");
    // The long form --name=value and a short switch followed by its value both work; -tall is
    // given without a value and still sets the Boolean item.
    assertTrue(cfgProps.getErrorMessage(), cfgProps.processCmdLnParams(new String[] {
            "--configFileName=" + fName, "-x", "7", "--cycleTimeHours=0.25", "-tall",
            "-id", "SITE1"}, true, "configFileName", "c", "none.ini", "version", "ver"));
    // getLoadedCfgFname reports the file named through --configFileName.
    assertEquals(fName, cfgProps.getLoadedCfgFname());
    assertEquals("from_file.ref", refFileProp.stringValue());        //file only
    assertEquals(7, maxConnProp.intValue());                         //command line wins
    assertEquals(0.25, cycleProp.doubleValue(), 0.0);
    assertTrue(terminateAllProp.booleanValue());                     //switch without value
    assertEquals("SITE1", siteIdProp.stringValue());
    assertEquals(60.0, delayProp.doubleValue(), 0.0);                //default
    // getLoadedFlag is true for items set from the file or the command line and false for one left
    // at its default.
    assertTrue(maxConnProp.getLoadedFlag() && refFileProp.getLoadedFlag());
    assertFalse(delayProp.getLoadedFlag());
    // Every argument was consumed, so no extras are left over.
    assertTrue(cfgProps.getExtraCmdLnParamsVec().isEmpty());
  }

  @Test
  public void badValuesAreReported() throws IOException
  {
    assertFalse(cfgProps.load(new ByteArrayInputStream(
                          "maxConnAttempts = many\n".getBytes(StandardCharsets.ISO_8859_1))));
    assertTrue(cfgProps.getErrorMessage().contains("maxConnAttempts"));
    // The unparsable value leaves the item at its default of 25.
    assertEquals(25, maxConnProp.intValue());

    final String fName = writeCfgFile("terminateAll = maybe\n");
    // The same kind of error comes through the -c short switch, here with a bad Boolean in the
    // file.
    assertFalse(cfgProps.processCmdLnParams(new String[] {"-c", fName}, true,
                                            "configFileName", "c", null));
    assertTrue(cfgProps.getErrorMessage().contains("terminateAll"));

    // Out of the validator range.
    assertFalse(cfgProps.processCmdLnParams(new String[] {"--connectionDelaySeconds=0.1"},
                                            true, "configFileName", "c", null));
    assertTrue(cfgProps.getErrorMessage().contains("connectionDelaySeconds"));
    // The rejected value is not stored, and the default of 60.0 remains.
    assertEquals(60.0, delayProp.doubleValue(), 0.0);
  }
}
