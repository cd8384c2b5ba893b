/*
 * Provides static helpers for time and duration text, console and process handling, quoted list
 * strings, number and colour parsing, and file-name encoding. The list helpers share one quoting
 * scheme: insertQuoteChars and appendQuoted build items that findCharPos, removeQuoteChars,
 * quotedStringsToVector and listStringToVector take apart again. For this to work, QUOTE_CHAR and
 * ESCAPE_CHAR must stay the same on both sides. stringToFileName and fileNameToString form a
 * second pair around FNAME_ESC_CHAR. The only mutable state is the console reader, created on
 * first use inside a synchronized method, while COLOR_NAMES_MAP is filled once in the static block
 * and only read afterwards.
 */
package com.fendalia.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Static utility functions.
 * <p>Quoted values: a value is put between double quotes, and inside it
 * each special character is preceded by the escape character '\'
 * (see insertQuoteChars). findCharPos skips over quoted sections, and
 * removeQuoteChars turns such a value back into the original text.
 */
public class UtilFns
{
  /** Line separator of this system. */
  public static final String newline = System.getProperty("line.separator");
  /** The GMT time zone. */
  public static final TimeZone GMT_TIME_ZONE_OBJ = TimeZone.getTimeZone("GMT");

  /**
   * Quote and escape characters shared by every list quoting and parsing method below.
   */
  private static final char QUOTE_CHAR = '"';
  private static final char ESCAPE_CHAR = '\\';
  /** Characters escaped in the items made by enumToQuotedStrings. */
  private static final String LIST_QUOTE_CHARS = "\"\\";
  /** Escape character for stringToFileName. */
  private static final char FNAME_ESC_CHAR = '%';
  /** Characters that stringToFileName encodes (besides control characters). */
  private static final String FNAME_BAD_CHARS = "%/\\:*?\"<>|";
  /**
   * Month abbreviation, two-digit day, four-digit year, 24-hour time and zone name.
   */
  private static final String TIME_FORMAT_PATTERN = "MMM dd yyyy HH:mm:ss z";
  /**
   * Accepts an optional sign, then digits with an optional point, or a point followed by digits,
   * then an optional exponent. "-1.5e3", "7." and ".5" match, while "1,000", "." and "" do not.
   */
  private static final Pattern NUMBER_PATTERN =
                        Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
  private static final Pattern IP_ADDRESS_PATTERN = Pattern.compile(
                        "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
  /** Known colour names and their RGB values. */
  private static final Map<String,Integer> COLOR_NAMES_MAP = new LinkedHashMap<>();
  /**
   * Values are masked to 24 bits so the alpha byte plays no part in the lookups below. The
   * LinkedHashMap keeps this order, and lookups scan the entries in it.
   */
  static
  {
    COLOR_NAMES_MAP.put("black", Color.black.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("blue", Color.blue.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("cyan", Color.cyan.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("darkGray", Color.darkGray.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("gray", Color.gray.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("green", Color.green.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("lightGray", Color.lightGray.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("magenta", Color.magenta.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("orange", Color.orange.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("pink", Color.pink.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("red", Color.red.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("white", Color.white.getRGB() & 0xFFFFFF);
    COLOR_NAMES_MAP.put("yellow", Color.yellow.getRGB() & 0xFFFFFF);
  }

  /**
   * Kept between calls so that input already buffered by one call is not lost to the next.
   */
  private static BufferedReader consoleReader = null;

  /**
   * Only static members are meant to be used, so no instances are made.
   */
  private UtilFns()
  {
  }

  /**
   * @return the current time in seconds since 1970.
   */
  public static long getSystemTimeSec()
  {
    // Integer division drops the partial second.
    return System.currentTimeMillis() / 1000;
  }

  /**
   * Converts a time value passed as an int (seconds) to a long.
   * @param timeVal the time value.
   * @return the same value as a long (negative values stay negative).
   */
  public static long intTimeToLong(int timeVal)
  {
    return timeVal;
  }

  /**
   * Formats a time as "MMM dd yyyy HH:mm:ss z" in local time.
   * @param timeMs time in milliseconds since 1970.
   * @return the date/time string.
   */
  public static String timeMillisToString(long timeMs)
  {
    return timeMillisToString(timeMs, false);
  }

  /**
   * Formats a time as "MMM dd yyyy HH:mm:ss z".
   * @param timeMs time in milliseconds since 1970.
   * @param gmtFlag true for GMT, false for local time.
   * @return the date/time string.
   */
  public static String timeMillisToString(long timeMs, boolean gmtFlag)
  {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Locale.US
    // keeps the month names in English.
    final SimpleDateFormat fmtObj = new SimpleDateFormat(TIME_FORMAT_PATTERN, Locale.US);
    if(gmtFlag)
      fmtObj.setTimeZone(GMT_TIME_ZONE_OBJ);
    return fmtObj.format(new Date(timeMs));
  }

  /**
   * Formats a duration as "[N days ]HH:MM:SS[.mmm]"; the milliseconds are
   * shown only when not zero.
   * @param durationMs the duration in milliseconds.
   * @param daysFlag true to show whole days as "N day(s)" before the time;
   * false to show the total hours.
   * @param zeroDaysFlag true to show "0 days" also for durations under one
   * day (used only with daysFlag).
   * @return the duration string, e.g. "1 day 23:34:56".
   */
  public static String durationMillisToString(long durationMs, boolean daysFlag,
                                              boolean zeroDaysFlag)
  {
    final StringBuilder buff = new StringBuilder();
    if(durationMs < 0)
    {
      buff.append('-');
      durationMs = -durationMs;
    }
    // Worked example: 171296789 ms gives totalSecs 171296, millis 789 and hours 47. With daysFlag
    // this becomes 1 day and 23 hours, "1 day 23:34:56.789"; without it, "47:34:56.789".
    final long totalSecs = durationMs / 1000;
    final long millis = durationMs % 1000;
    // Without daysFlag the hours field is not capped, so 100 or more hours simply prints more
    // digits.
    long hours = totalSecs / 3600;
    if(daysFlag)
    {
      final long days = hours / 24;
      hours %= 24;
      // With zeroDaysFlag, one hour prints as "0 days 01:00:00".
      if(days > 0 || zeroDaysFlag)
        buff.append(days).append((days == 1) ? " day " : " days ");
    }
    buff.append(String.format("%02d:%02d:%02d", hours, (totalSecs / 60) % 60, totalSecs % 60));
    if(millis != 0)
      buff.append(String.format(".%03d", millis));
    return buff.toString();
  }

  /**
   * Sets the pattern of a date-format object (when it is a SimpleDateFormat).
   * @param dateFormatObj the date-format object.
   * @param patternStr the SimpleDateFormat pattern.
   */
  public static void setDateFormatPattern(DateFormat dateFormatObj, String patternStr)
  {
    // Any other DateFormat is left unchanged, with no error.
    if(dateFormatObj instanceof SimpleDateFormat)
      ((SimpleDateFormat)dateFormatObj).applyPattern(patternStr);
  }

  /**
   * @param throwObj the throwable.
   * @return the stack trace of the throwable as a string.
   */
  public static String getStackTraceString(Throwable throwObj)
  {
    final StringWriter strWtr = new StringWriter();
    final PrintWriter prtWtr = new PrintWriter(strWtr);
    throwObj.printStackTrace(prtWtr);
    // The writer is flushed so the whole trace has reached the StringWriter before it is read.
    prtWtr.flush();
    return strWtr.toString();
  }

  /**
   * Reads a line typed at the console without blocking.
   * @return the line, or null if no input is available.
   */
  public static synchronized String getUserConsoleString()
  {
    try
    {
      if(consoleReader == null)
        consoleReader = new BufferedReader(new InputStreamReader(System.in));
      // readLine is only attempted when ready() reports input; otherwise, or on an IOException,
      // the method returns null at once.
      if(consoleReader.ready())
        return consoleReader.readLine();
    }
    catch(IOException ex)
    {
    }
    return null;
  }

  /**
   * @return the IP address of the local host, or null if unknown.
   */
  public static String getLocalHostIP()
  {
    try
    {
      // Catching Exception also covers an unknown host name and a refused lookup, which both give
      // null.
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * @param str the string to check.
   * @return true if the string is a dotted IPv4 address ("n.n.n.n", n = 0-255).
   */
  public static boolean isIPAddress(String str)
  {
    return str != null && IP_ADDRESS_PATTERN.matcher(str).matches();
  }

  /**
   * Runs an external command, echoes its output (stdout and stderr) to
   * System.out and waits for it to end.
   * @param cmdArr the command and its arguments.
   * @return the exit status of the command, or -1 if it could not be run.
   */
  public static int runCommand(String [] cmdArr)
  {
    try
    {
      final ProcessBuilder builderObj = new ProcessBuilder(cmdArr);
      // Standard error is merged into standard output so one reader drains both. Otherwise the
      // child could stall on a full error pipe.
      builderObj.redirectErrorStream(true);
      builderObj.redirectInput(ProcessBuilder.Redirect.INHERIT);
      final Process procObj = builderObj.start();
      try(BufferedReader rdr = new BufferedReader(
                                           new InputStreamReader(procObj.getInputStream())))
      {
        String line;
        // The output is read to its end before waitFor. Waiting first could hang if the child
        // fills the pipe buffer.
        while((line = rdr.readLine()) != null)
          System.out.println(line);
      }
      return procObj.waitFor();
    }
    catch(IOException | InterruptedException ex)
    {
      System.err.println("Error running command \"" + String.join(" ", cmdArr) + "\":  " + ex);
      // -1 is returned both when the command cannot start and when the wait is interrupted.
      return -1;
    }
  }

  /**
   * Reads and discards everything from the given stream on a daemon thread, so
   * that a child process writing to a pipe that nobody reads does not block.
   * @param inStm the stream to drain (a process's output or error stream).
   */
  public static void drainStream(final InputStream inStm)
  {
    // The thread is a daemon so it never keeps the JVM alive. It ends at end of stream or on the
    // first read error.
    final Thread threadObj = new Thread()
        {
          public void run()
          {
            final byte [] buff = new byte[4096];
            try
            {
              while(inStm.read(buff) != -1)
              {
              }
            }
            catch(IOException ex)
            {
            }
          }
        };
    threadObj.setDaemon(true);
    threadObj.start();
  }

  /**
   * Closes the given object, ignoring null and any exception.
   * @param closeableObj the object to close.
   */
  public static void closeQuietly(Closeable closeableObj)
  {
    if(closeableObj != null)
    {
      try
      {
        closeableObj.close();
      }
      catch(IOException ex)
      {
      }
    }
  }

  /**
   * Finds a character outside quoted sections; a character after the escape
   * character '\' is never matched.
   * @param str the string to search.
   * @param ch the character to find.
   * @return the position of the character, or -1 if not found.
   */
  public static int findCharPos(String str, char ch)
  {
    return findCharPos(str, ch, 0);
  }

  /**
   * Finds a character outside quoted sections, starting at the given
   * position; a character after the escape character '\' is never matched.
   * @param str the string to search.
   * @param ch the character to find.
   * @param fromIndex the start position.
   * @return the position of the character, or -1 if not found.
   */
  public static int findCharPos(String str, char ch, int fromIndex)
  {
    if(str == null)
      return -1;
    final int len = str.length();
    boolean inQuotesFlag = false;
    char c;
    // A negative fromIndex counts as 0. The quote state starts as "outside" at fromIndex, so the
    // search must begin outside any quoted section. listStringToVector keeps to this by starting
    // just after a separator found here.
    for(int i=Math.max(fromIndex, 0); i<len; ++i)
    {
      // The escape works outside quotes too. In `x="a,b",c` the comma at 4 lies inside the quotes,
      // so 7 is returned; in `a\,b,c` the escaped comma is skipped and 4 is returned.
      if((c = str.charAt(i)) == ESCAPE_CHAR)
        ++i;                           //skip the escaped character
      else if(c == QUOTE_CHAR)
        inQuotesFlag = !inQuotesFlag;
      else if(c == ch && !inQuotesFlag)
        return i;
    }
    return -1;
  }

  /**
   * Puts the escape character '\' before each character of the string that
   * is in 'charsToQuote', for a value placed between double quotes.
   * removeQuoteChars does the reverse.
   * @param str the string.
   * @param charsToQuote the characters to escape (should hold '\' and '"').
   * @return the new string, or null if the string is null.
   */
  public static String insertQuoteChars(String str, String charsToQuote)
  {
    if(str == null)
      return null;
    final StringBuilder buff = new StringBuilder(str.length() + 8);
    char c;
    for(int i=0; i<str.length(); ++i)
    {
      // For example, with '"' and '\' to quote, `say "hi"` becomes `say \"hi\"`.
      if(charsToQuote.indexOf(c = str.charAt(i)) >= 0)
        buff.append(ESCAPE_CHAR);
      buff.append(c);
    }
    return buff.toString();
  }

  /**
   * Removes the escape characters ('\') put in by insertQuoteChars and,
   * if asked, the (unescaped) double-quote characters.
   * @param str the string.
   * @param removeQuotesFlag true to remove the double-quote characters too.
   * @return the new string, or null if the string is null.
   */
  public static String removeQuoteChars(String str, boolean removeQuotesFlag)
  {
    if(str == null)
      return null;
    final int len = str.length();
    final StringBuilder buff = new StringBuilder(len);
    char c;
    for(int i=0; i<len; ++i)
    {
      // The escaped character is kept even when it is a quote, so with removeQuotesFlag `"a\"b"`
      // becomes `a"b`. An escape as the last character has nothing after it and is kept as is.
      if((c = str.charAt(i)) == ESCAPE_CHAR && i + 1 < len)
        buff.append(str.charAt(++i));
      else if(c != QUOTE_CHAR || !removeQuotesFlag)
        buff.append(c);
    }
    return buff.toString();
  }

  /**
   * Makes a list of quoted strings, separated by commas.
   * @param enumObj the items.
   * @return the list string, e.g. "a","b c".
   */
  public static String enumToQuotedStrings(Enumeration<?> enumObj)
  {
    return enumToQuotedStrings(enumObj, ",", true);
  }

  /**
   * Makes a list of (quoted) strings.
   * @param enumObj the items.
   * @param sepChar separator between items.
   * @param alwaysQuoteFlag true to quote every item; false to quote only
   * items that need it (empty, or holding the separator, a quote, an escape
   * character or leading/trailing blanks).
   * @return the list string.
   */
  public static String enumToQuotedStrings(Enumeration<?> enumObj, char sepChar,
                                           boolean alwaysQuoteFlag)
  {
    return enumToQuotedStrings(enumObj, String.valueOf(sepChar), alwaysQuoteFlag);
  }

  /**
   * Makes a list of (quoted) strings.
   * @param enumObj the items.
   * @param sepStr separator between items.
   * @param alwaysQuoteFlag true to quote every item; false to quote only
   * items that need it (empty, or holding a separator character, a quote, an
   * escape character or leading/trailing blanks).
   * @return the list string.
   */
  public static String enumToQuotedStrings(Enumeration<?> enumObj, String sepStr,
                                           boolean alwaysQuoteFlag)
  {
    final StringBuilder buff = new StringBuilder();
    while(enumObj.hasMoreElements())
    {
      // Empty items are always quoted, so after the first item the buffer is never empty and the
      // separator goes only between items.
      if(buff.length() > 0)
        buff.append(sepStr);
      // A null element becomes the text "null".
      appendQuoted(buff, String.valueOf(enumObj.nextElement()), sepStr, alwaysQuoteFlag);
    }
    return buff.toString();
  }

  /**
   * Appends a list item, between quotes (with '"' and '\' escaped) when alwaysQuoteFlag is
   * set or the item needs it (empty, or holding a character of sepStr, a quote, an escape
   * character or leading/trailing blanks).
   */
  static void appendQuoted(StringBuilder buff, String str, String sepStr,
                                                            boolean alwaysQuoteFlag)
  {
    // With sepStr "," and alwaysQuoteFlag false, `x` stays `x`, while `a,b` gives `"a,b"` and ` y`
    // gives `" y"`.
    if(alwaysQuoteFlag || needsQuotes(str, sepStr))
      buff.append(QUOTE_CHAR).append(insertQuoteChars(str, LIST_QUOTE_CHARS)).append(QUOTE_CHAR);
    else
      buff.append(str);
  }

  /** Tells whether a list item must be quoted. */
  private static boolean needsQuotes(String str, String sepStr)
  {
    // An empty item is quoted because quotedStringsToVector rejects empty unquoted items; the trim
    // test catches leading or trailing blanks and control characters.
    if(str.length() <= 0 || !str.trim().equals(str))
      return true;
    for(int i=0; i<str.length(); ++i)
    {
      final char c = str.charAt(i);
      // Each character of sepStr counts on its own, so with ", " any blank or comma forces quotes.
      if(c == QUOTE_CHAR || c == ESCAPE_CHAR || sepStr.indexOf(c) >= 0)
        return true;
    }
    return false;
  }

  /**
   * Makes a list of the items' strings separated by ", ".
   * @param enumObj the items.
   * @return the list string.
   */
  public static String enumToString(Enumeration<?> enumObj)
  {
    final StringBuilder buff = new StringBuilder();
    while(enumObj.hasMoreElements())
    {
      if(buff.length() > 0)
        buff.append(", ");
      buff.append(enumObj.nextElement());
    }
    return buff.toString();
  }

  /**
   * Parses a list of items, each quoted ("...", with '\' escapes) or plain,
   * separated by the given character; blanks around items are ignored.
   * @param str the list string.
   * @param sepChar the separator character.
   * @param quotesRequiredFlag true if every item must be quoted.
   * @return a Vector of the item strings, or null if the list format is bad
   * (unclosed quote, text after a closing quote, empty or unquoted item
   * holding a quote, or an unquoted item when quotes are required).
   */
  public static Vector<String> quotedStringsToVector(String str, char sepChar,
                                             boolean quotesRequiredFlag)
  {
    if(str == null)
      return null;
    final Vector<String> vec = new Vector<>();
    // A blank string gives an empty Vector, not one empty item.
    if(str.trim().length() <= 0)
      return vec;
    final int len = str.length();
    int pos = 0;
    while(true)
    {
      while(pos < len && Character.isWhitespace(str.charAt(pos)))
        ++pos;
      final String itemStr;
      if(pos < len && str.charAt(pos) == QUOTE_CHAR)
      {  //quoted item
        final StringBuilder buff = new StringBuilder();
        boolean closedFlag = false;
        char c;
        ++pos;
        while(pos < len)
        {
          // An escaped character is taken literally, so `\"` does not close the item.
          if((c = str.charAt(pos++)) == ESCAPE_CHAR && pos < len)
            buff.append(str.charAt(pos++));
          else if(c == QUOTE_CHAR)
          {
            closedFlag = true;
            break;
          }
          else
            buff.append(c);
        }
        if(!closedFlag)
          return null;
        while(pos < len && Character.isWhitespace(str.charAt(pos)))
          ++pos;
        // Only blanks may follow the closing quote before the separator; `"a"b` is rejected.
        if(pos < len && str.charAt(pos) != sepChar)
          return null;
        itemStr = buff.toString();
      }
      else
      {  //plain item
        if(quotesRequiredFlag)
          return null;
        int ePos;
        // Plain items cannot hold quotes, so a plain search for the next separator is enough here.
        if((ePos = str.indexOf(sepChar, pos)) < 0)
          ePos = len;
        itemStr = str.substring(pos, ePos).trim();
        // An empty plain item rejects the whole list, so "a,,b" and a trailing separator such as
        // "a," both give null.
        if(itemStr.length() <= 0 || itemStr.indexOf(QUOTE_CHAR) >= 0)
          return null;
        pos = ePos;
      }
      vec.add(itemStr);
      // Otherwise pos is on the separator. For example ` "a b" , c` with ',' gives "a b" and "c".
      if(pos >= len)
        break;
      ++pos;                           //skip separator
    }
    return vec;
  }

  /**
   * Converts a comma-separated list (items may be quoted) to a Vector of
   * trimmed strings; empty items are left out.
   * @param str the list string, or null.
   * @return a Vector of strings (empty if none).
   */
  public static Vector<String> listStringToVector(String str)
  {
    final Vector<String> vec = new Vector<>();
    if(str == null)
      return vec;
    final int len = str.length();
    int pos = 0;
    int ePos;
    String itemStr;
    while(pos < len)
    {
      // Commas inside quotes are skipped, so `a, "b,c" ,,d` gives "a", "b,c" and "d", and the
      // empty item between the two commas is dropped.
      if((ePos = findCharPos(str, ',', pos)) < 0)
        ePos = len;
      // The first trim puts the outer quotes at the ends before they are removed. The second trim
      // drops blanks that were inside them, so `" x "` gives "x".
      itemStr = removeQuoteChars(str.substring(pos, ePos).trim(), true).trim();
      if(itemStr.length() > 0)
        vec.add(itemStr);
      // When no comma was found, ePos is len and the loop ends.
      pos = ePos + 1;
    }
    return vec;
  }

  /**
   * @param <T> the item type.
   * @param iterObj the iterator.
   * @return an Enumeration over the iterator's items.
   */
  public static <T> Enumeration<T> iteratorToEnum(final Iterator<T> iterObj)
  {
    // Each call passes straight through to the iterator, so the Enumeration consumes it.
    return new Enumeration<T>()
      {
        public boolean hasMoreElements()
        {
          return iterObj.hasNext();
        }

        public T nextElement()
        {
          return iterObj.next();
        }
      };
  }

  /**
   * Parses a decimal number.
   * @param str the string.
   * @return an Integer for a whole number in int range, a Long for a larger
   * whole number, a Double otherwise; null if the string is not a number.
   */
  public static Number parseNumber(String str)
  {
    // The pattern check comes first, so only plain decimal text reaches the parsers; the trimmed
    // string is kept for them.
    if(str == null || !NUMBER_PATTERN.matcher(str = str.trim()).matches())
      return null;
    try
    {
      // Integer is tried first, then Long, then Double. "42" gives an Integer, "3000000000" a
      // Long, and "1.0" or "1e3" a Double.
      return Integer.valueOf(str);
    }
    catch(NumberFormatException ex)
    {
    }
    try
    {
      return Long.valueOf(str);
    }
    catch(NumberFormatException ex)
    {
    }
    return Double.valueOf(str);
  }

  /**
   * Removes a leading '[' and a trailing ']' ("[a, b]" gives "a, b").
   * @param str the string.
   * @return the string without the brackets.
   */
  public static String stripBrackets(String str)
  {
    // At most one bracket is removed at each end, and each end is checked on its own.
    if(str.startsWith("["))
      str = str.substring(1);
    if(str.endsWith("]"))
      str = str.substring(0, str.length() - 1);
    return str;
  }

  /**
   * @param classObj the class.
   * @return the class name without its package.
   */
  public static String shortClassString(Class<?> classObj)
  {
    final String nameStr = classObj.getName();
    // When there is no package, lastIndexOf gives -1 and the whole name is returned; a nested
    // class keeps its "Outer$Inner" form.
    return nameStr.substring(nameStr.lastIndexOf('.') + 1);
  }

  /**
   * @param rgbVal an RGB colour value.
   * @return the name of the colour (as in java.awt.Color, e.g. "red",
   * "darkGray"), or null if it has no name.
   */
  public static String colorRGBToString(int rgbVal)
  {
    // Masking drops the alpha byte, so an opaque red such as 0xFFFF0000 still matches "red".
    rgbVal &= 0xFFFFFF;
    for(Map.Entry<String,Integer> entry : COLOR_NAMES_MAP.entrySet())
    {
      if(entry.getValue().intValue() == rgbVal)
        return entry.getKey();
    }
    return null;
  }

  /**
   * Converts a colour name (as in java.awt.Color, any case, '_' allowed,
   * e.g. "red", "DARK_GRAY") or a number to an RGB value.
   * @param str the colour string.
   * @param numericFlag true to also accept numbers ("#RRGGBB", "0xRRGGBB"
   * or decimal).
   * @return the RGB value, or null if the string is not a colour.
   */
  public static Integer stringToColorRGB(String str, boolean numericFlag)
  {
    if(str == null)
      return null;
    // Removing underscores lets "DARK_GRAY" match "darkGray" in the case-insensitive comparison.
    final String nameStr = str.trim().replace("_", "");
    for(Map.Entry<String,Integer> entry : COLOR_NAMES_MAP.entrySet())
    {
      if(entry.getKey().equalsIgnoreCase(nameStr))
        return entry.getValue();
    }
    if(numericFlag)
    {
      try
      {
        // decode takes the untouched trimmed text, so "#FF8000", "0xFF8000" and "16744448" all
        // work. A leading zero is read as octal, so "010" gives 8.
        final int val = Integer.decode(str.trim());
        // Negative values and values above 24 bits are not accepted as colours.
        if(val >= 0 && val <= 0xFFFFFF)
          return Integer.valueOf(val);
      }
      catch(NumberFormatException ex)
      {
      }
    }
    return null;
  }

  /**
   * Converts a string to a name that can be used as a file or directory
   * name: control characters, '%', '/', '\', ':', '*', '?', '"', '<', '>',
   * '|', a leading '.' and a trailing '.' or blank become "%XX" (hex).
   * fileNameToString does the reverse.
   * @param str the string.
   * @return the file name.
   */
  public static String stringToFileName(String str)
  {
    final int len = str.length();
    final StringBuilder buff = new StringBuilder(len + 8);
    char c;
    for(int i=0; i<len; ++i)
    {
      c = str.charAt(i);
      // For example, "a:b." becomes "a%3Ab%2E", and ".x" becomes "%2Ex". Characters above 0x7F
      // other than DEL are kept unchanged.
      if(c < 0x20 || c == 0x7F || FNAME_BAD_CHARS.indexOf(c) >= 0 || (i == 0 && c == '.') ||
                                                (i == len - 1 && (c == '.' || c == ' ')))
      {
        // Every encoded character is below 0x80, so the code always has exactly two hex digits;
        // fileNameToString relies on this.
        buff.append(FNAME_ESC_CHAR).append(String.format("%02X", (int)c));
      }
      else
        buff.append(c);
    }
    return buff.toString();
  }

  /**
   * Converts a file name made by stringToFileName back to the string.
   * @param fileName the file name.
   * @return the string.
   */
  public static String fileNameToString(String fileName)
  {
    final int len = fileName.length();
    final StringBuilder buff = new StringBuilder(len);
    char c;
    for(int i=0; i<len; ++i)
    {
      // Only '%' followed by two hex digits is decoded; any other '%' is kept as is.
      // stringToFileName always encodes '%' itself, so a decoded sequence is never ambiguous.
      if((c = fileName.charAt(i)) == FNAME_ESC_CHAR && i + 2 < len &&
                   Character.digit(fileName.charAt(i + 1), 16) >= 0 &&
                   Character.digit(fileName.charAt(i + 2), 16) >= 0)
      {
        buff.append((char)Integer.parseInt(fileName.substring(i + 1, i + 3), 16));
        // Skips the two hex digits that were just decoded.
        i += 2;
      }
      else
        buff.append(c);
    }
    return buff.toString();
  }
}
