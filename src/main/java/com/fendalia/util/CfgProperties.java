/*
 * Collects named CfgPropItem settings and fills them from a properties file and from command-line
 * words, with default, then file, then command line as the order of precedence. processCmdLnParams
 * first scans the words into pending item and value pairs, then loads the configuration file
 * through load, and only then applies the pending pairs so they overwrite file values. Each pass
 * keeps only the first error it meets, stores it in errorMessage and reports success as a boolean.
 * Help and display text are built from the same insertion-ordered table.
 */
package com.fendalia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * A set of configuration property items that are filled from a properties file
 * (java.util.Properties syntax, "name = value", '#' or '!' comments) and from command-line
 * parameters. The precedence is default value, then file, then command line.
 * <p>
 * Command-line forms: "-name value", "--name=value" (or "-name=value"), where name is the
 * item's name or its switch string. A Boolean item may be given without a value, which means
 * true ("-tall"); "-d false" and "--daemonMode=false" also work. Words that are not switches,
 * and help ("h", "help", "?...") or version words given as switches, go to the
 * extra-parameters vector.
 */
public class CfgProperties
{
  /**
   * Insertion order drives loading, help lines, display lines and switch lookup; adding a second
   * item with the same name replaces the item but keeps the original position.
   */
  private final LinkedHashMap<String,CfgPropItem> itemsTable = new LinkedHashMap<>();
  /**
   * The same Vector object is handed out by getExtraCmdLnParamsVec and is cleared at the start of
   * each processCmdLnParams call.
   */
  private final Vector<String> extraCmdLnParamsVec = new Vector<>();
  /**
   * Written by load on failure and overwritten by processCmdLnParams at its end, which sets it to
   * null on success.
   */
  private String errorMessage = null;
  private String loadedCfgFname = null;
  private String descSeparatorStr = "  ";
  /**
   * Both stay null until processCmdLnParams sets them, so getHelpScreenData prints no
   * configuration-file line before that call.
   */
  private String cfgFileHelpStr = null;
  private String cfgFileHelpDflt = null;

  /**
   * Adds an item that may be set from the command line by its name.
   * @param name the property name.
   * @param defaultValue the default value (its class is the item's type).
   * @return the new item.
   */
  public CfgPropItem add(String name, Object defaultValue)
  {
    return add(new CfgPropItem(name, defaultValue, null, null, true));
  }

  /**
   * Adds an item.
   * @param name the property name.
   * @param defaultValue the default value (its class is the item's type).
   * @param cmdLnEnbFlag true if the item may be set from the command line.
   * @return the new item.
   */
  public CfgPropItem add(String name, Object defaultValue, boolean cmdLnEnbFlag)
  {
    return add(new CfgPropItem(name, defaultValue, null, null, cmdLnEnbFlag));
  }

  /**
   * Adds an item with a command-line switch and a help description.
   * @param name the property name.
   * @param defaultValue the default value (its class is the item's type).
   * @param cmdLnSwitch the switch string (without '-'), or null for none.
   * @param description the description for the help screen.
   * @return the new item.
   */
  public CfgPropItem add(String name, Object defaultValue, String cmdLnSwitch,
                                                                 String description)
  {
    return add(new CfgPropItem(name, defaultValue, cmdLnSwitch, description, true));
  }

  /**
   * Adds the given item.
   * @param item the item to add.
   * @return the given item.
   */
  public CfgPropItem add(CfgPropItem item)
  {
    // Keyed by the item's name only; lookup by switch is done separately in findCmdLnItem.
    itemsTable.put(item.getName(), item);
    return item;
  }

  /**
   * @param name the property name.
   * @return the item with that name, or null if none.
   */
  public CfgPropItem get(String name)
  {
    return itemsTable.get(name);
  }

  /** @return the message for the last error, or null if none. */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /** @return the name of the configuration file that was loaded, or null if none. */
  public String getLoadedCfgFname()
  {
    return loadedCfgFname;
  }

  /** @return the command-line parameters that were not switches (never null). */
  public Vector<String> getExtraCmdLnParamsVec()
  {
    return extraCmdLnParamsVec;
  }

  /** @param str the text put between a switch and its description on the help screen. */
  public void setDescriptionSeparatorString(String str)
  {
    descSeparatorStr = str;
  }

  /**
   * Loads values for the registered items from a stream in java.util.Properties format.
   * Names not registered are ignored. Each loaded item gets its loaded flag set.
   * @param stream the input stream.
   * @return true if OK; false on a read or conversion error (see getErrorMessage()).
   */
  public boolean load(InputStream stream)
  {
    final Properties props = new Properties();
    try
    {
      props.load(stream);
    }
    catch(IOException | IllegalArgumentException ex)
    {
      errorMessage = "Error reading properties:  " + ex;
      return false;
    }
    boolean retFlag = true;
    // Only registered names are looked up, so unknown keys in the file are skipped without error.
    for(CfgPropItem item : itemsTable.values())
    {
      final String str = props.getProperty(item.getName());
      if(str != null)
      {
        // A bad value does not stop the loop: later items still load, and retFlag keeps only the
        // first bad value's message. Items absent from the file keep their current value and
        // loaded flag.
        if(item.setValueString(str))
          item.setLoadedFlag(true);
        else if(retFlag)
        {
          errorMessage = getBadValueMsg(item, str);
          retFlag = false;
        }
      }
    }
    return retFlag;
  }

  /**
   * Processes command-line parameters and loads the configuration file.
   * @param args the command-line parameters.
   * @param loadCfgFileFlag true to load the configuration file.
   * @param cfgFileParamName the name of the configuration-file parameter.
   * @param cfgFileSwitch the switch for the configuration-file parameter.
   * @param defaultCfgFile the file loaded when none is given (not an error if missing).
   * @return true if OK; false if error (see getErrorMessage()).
   */
  public boolean processCmdLnParams(String[] args, boolean loadCfgFileFlag,
                   String cfgFileParamName, String cfgFileSwitch, String defaultCfgFile)
  {
    return processCmdLnParams(args, loadCfgFileFlag, cfgFileParamName, cfgFileSwitch,
                                                              defaultCfgFile, null, null);
  }

  /**
   * Processes command-line parameters and loads the configuration file (named by the
   * configuration-file parameter, else the default file if it exists). Command-line values
   * win over file values. The extra-parameters vector is filled even when false is returned.
   * @param args the command-line parameters.
   * @param loadCfgFileFlag true to load the configuration file.
   * @param cfgFileParamName the name of the configuration-file parameter.
   * @param cfgFileSwitch the switch for the configuration-file parameter.
   * @param defaultCfgFile the file loaded when none is given (not an error if missing).
   * @param verName1 a version word, or null.
   * @param verName2 another version word, or null.
   * @return true if OK; false if error (see getErrorMessage()).
   */
  public boolean processCmdLnParams(String[] args, boolean loadCfgFileFlag,
                   String cfgFileParamName, String cfgFileSwitch, String defaultCfgFile,
                                                        String verName1, String verName2)
  {
    extraCmdLnParamsVec.clear();
    // Builds the help text for the configuration-file parameter; switch c and name configFile give
    // "  -c, --configFile <value>".
    cfgFileHelpStr = "  -" + cfgFileSwitch + ", --" + cfgFileParamName + " <value>";
    cfgFileHelpDflt = defaultCfgFile;
    String errMsg = null;                         //first error found
    final ArrayList<CfgPropItem> cmdLnItems = new ArrayList<>();    //items given and their values
    final ArrayList<String> cmdLnValues = new ArrayList<>();
    String cfgFileName = null;
    for(int i = 0; i < args.length; ++i)
    {
      final String arg = args[i];
      // Words not starting with '-', and a lone "-", are treated as plain parameters.
      if(!arg.startsWith("-") || arg.length() < 2)
      {      //not a switch
        extraCmdLnParamsVec.add(arg);
        continue;
      }
      String nameStr = removeSwitchChars(arg);
      String valueStr = null;
      // pos must be above 0, so "--port=80" splits into name port and value 80, while "-=x" keeps
      // "=x" as its name and later fails as unknown.
      final int pos = nameStr.indexOf('=');
      if(pos > 0)
      {      //"--name=value" form
        valueStr = nameStr.substring(pos + 1);
        nameStr = nameStr.substring(0, pos);
      }
      // The configuration-file parameter is checked before item lookup, so an item with the same
      // name or switch cannot be set from the command line.
      final boolean cfgFileFlag =
                       nameStr.equals(cfgFileParamName) || nameStr.equals(cfgFileSwitch);
      final CfgPropItem item = cfgFileFlag ? null : findCmdLnItem(nameStr);
      if(!cfgFileFlag && item == null)
      {
        // Help and version words count only without an '=' value; equalsIgnoreCase with a null
        // version word returns false, so a null name never matches.
        if(valueStr == null && (nameStr.equalsIgnoreCase("help") ||
                   nameStr.equalsIgnoreCase("h") || nameStr.startsWith("?") ||
                   nameStr.equalsIgnoreCase(verName1) || nameStr.equalsIgnoreCase(verName2)))
        {    //help or version request
          extraCmdLnParamsVec.add(arg);
        }
        else if(errMsg == null)
          errMsg = "Unknown command-line parameter \"" + arg + "\"";
        // After recording the error, scanning goes on, so the extra-parameters vector still fills
        // completely.
        continue;
      }
      if(valueStr == null)
      {      //value not given with '='
        if(item != null && item.getDefaultValue() instanceof Boolean)
        {    //Boolean switch; take "true"/"false" if it follows
          // A Boolean switch takes the next word only if it is true or false; for "-tall out.txt"
          // the value becomes true and out.txt is handled as its own word, landing in the extras.
          if(i + 1 < args.length && (args[i+1].equalsIgnoreCase("true") ||
                                               args[i+1].equalsIgnoreCase("false")))
          {
            valueStr = args[++i];
          }
          else
            valueStr = "true";
        }
        else if(i + 1 < args.length)
          valueStr = args[++i];
        else
        {
          // Reached only when a non-Boolean item or the configuration-file parameter is the last
          // word; otherwise the next word is taken even if it starts with '-', so "-port -v" gives
          // port the text "-v".
          if(errMsg == null)
            errMsg = "No value given for command-line parameter \"" + arg + "\"";
          continue;
        }
      }
      // A repeated configuration-file parameter keeps the last name given.
      if(cfgFileFlag)
        cfgFileName = valueStr;
      else
      {
        // Values are only queued here; setting them now would let the file loaded below overwrite
        // them.
        cmdLnItems.add(item);
        cmdLnValues.add(valueStr);
      }
    }
    // Reset first so a failed or skipped load leaves it null instead of naming a file from an
    // earlier call.
    loadedCfgFname = null;
    if(loadCfgFileFlag)
    {
      String fName = cfgFileName;
      // Only the default file is checked for existence; a named file that cannot be opened makes
      // FileInputStream throw, which becomes an error.
      if(fName == null && defaultCfgFile != null && new File(defaultCfgFile).isFile())
        fName = defaultCfgFile;      //missing default file is not an error
      if(fName != null)
      {
        try(InputStream stm = new FileInputStream(fName))
        {
          if(load(stm))
            loadedCfgFname = fName;
          else if(errMsg == null)
            errMsg = "Error in configuration file \"" + fName + "\":  " + errorMessage;
        }
        catch(IOException ex)
        {
          if(errMsg == null)
            errMsg = "Unable to open configuration file \"" + fName + "\":  " + ex;
        }
      }
    }
    // Applied in command-line order, so a setting given twice ends with its last valid value, and
    // the first failing value supplies the error.
    for(int i = 0; i < cmdLnItems.size(); ++i)
    {      //apply command-line values after the file so that they win
      final CfgPropItem item = cmdLnItems.get(i);
      final String str = cmdLnValues.get(i);
      if(item.setValueString(str))
        item.setLoadedFlag(true);
      else if(errMsg == null)
        errMsg = getBadValueMsg(item, str);
    }
    // Only the first error of the whole call survives; any message load stored is replaced here.
    errorMessage = errMsg;
    return errMsg == null;
  }

  /**
   * Removes leading switch characters ('-').
   * @param str the parameter string.
   * @return the string without leading '-' characters.
   */
  public static String removeSwitchChars(String str)
  {
    // All leading dashes are removed, so "-x", "--x" and "---x" all give "x".
    int i = 0;
    while(i < str.length() && str.charAt(i) == '-')
      ++i;
    return str.substring(i);
  }

  /** @return the help text: one line per command-line switch with its description. */
  public String getHelpScreenData()
  {
    final StringBuilder buff = new StringBuilder();
    if(cfgFileHelpStr != null)
    {
      appendHelpLine(buff, cfgFileHelpStr, "Configuration file name", cfgFileHelpDflt);
    }
    // Items with the command line disabled are left out; Boolean items show no "<value>" since
    // they may be given alone.
    for(CfgPropItem item : itemsTable.values())
    {
      if(item.cmdLnEnbFlag)
      {
        appendHelpLine(buff, "  " +
                     ((item.cmdLnSwitch != null) ? "-" + item.cmdLnSwitch + ", " : "") +
                     "--" + item.getName() +
                     ((item.getDefaultValue() instanceof Boolean) ? "" : " <value>"),
                     item.description, item.getDefaultValue());
      }
    }
    return buff.toString();
  }

  private void appendHelpLine(StringBuilder buff, String switchStr, String desc, Object dflt)
  {
    buff.append(switchStr);
    // A separator holding a newline puts the description on its own line, so column padding is
    // skipped.
    if(descSeparatorStr.indexOf('\n') < 0)
    {      //pad to the description column
      // Pads to column 36; "  -p, --port <value>" has 20 characters and gets 16 blanks, while a
      // longer switch text gets none.
      for(int i = switchStr.length(); i < 36; ++i)
        buff.append(' ');
    }
    // A null description prints as empty text, while a null default prints as "null" through
    // StringBuilder.append(Object).
    buff.append(descSeparatorStr).append((desc != null) ? desc : "").append(
                              " (default: ").append(dflt).append(')').append(UtilFns.newline);
  }

  /** @return one "name = value" line per item. */
  public String getDisplayString()
  {
    final StringBuilder buff = new StringBuilder();
    final Iterator<CfgPropItem> iter = itemsTable.values().iterator();
    while(iter.hasNext())
    {
      final CfgPropItem item = iter.next();
      buff.append("  ").append(item.getName()).append(" = ").append(item.stringValue());
      // The newline goes only between lines, so the text has no trailing newline and is empty for
      // an empty table.
      if(iter.hasNext())
        buff.append(UtilFns.newline);
    }
    return buff.toString();
  }

  /** Finds a command-line enabled item by switch string, then by name. */
  private CfgPropItem findCmdLnItem(String str)
  {
    // Switch strings are searched first across all items, so a switch wins over another item whose
    // name equals it.
    for(CfgPropItem item : itemsTable.values())
    {
      if(item.cmdLnEnbFlag && str.equals(item.cmdLnSwitch))
        return item;
    }
    final CfgPropItem item = itemsTable.get(str);
    // A name match is dropped when the item is not enabled for the command line, so that word
    // counts as unknown.
    return (item != null && item.cmdLnEnbFlag) ? item : null;
  }

  private static String getBadValueMsg(CfgPropItem item, String str)
  {
    // For an Integer item port with range 1 to 65535 and text abc this gives: Bad value for "port"
    // ("abc"; Integer expected (range 1.0 to 65535.0)).
    return "Bad value for \"" + item.getName() + "\" (\"" + str + "\"; " +
                     item.getDefaultValue().getClass().getSimpleName() + " expected" +
                                                        item.getValidatorString() + ")";
  }
}
