/*
 * Turns a timestamped value into one text line and back again, using the fields inherited from
 * ValueTimeBlock. toArchivedForm writes the time, a type name and the escaped text. The String
 * constructor splits a line at its first two spaces, unescapes the remainder and rebuilds the
 * value according to the type name.
 */
package com.fendalia.util;

/**
 * A value and its time that can be written to an archive as one line of
 * text ({@link #toArchivedForm()}) and rebuilt from that line
 * ({@link #ArchivableData(String)}).
 * <p>
 * Line layout: <code>timestamp type text</code>, separated by single
 * spaces. The type is <code>String</code>, one of the number types
 * <code>Integer Long Double Float Short Byte</code> (read back as that
 * type), or <code>null</code> (no text). Any other data object is stored as
 * the String of its <code>toString()</code>. In the text, backslash,
 * newline and carriage return are written as <code>\\ \n \r</code>.
 */
public class ArchivableData extends ValueTimeBlock
{
  /** Separator between the fields of an archive line. */
  private static final char SEP_CHAR = ' ';

  /**
   * Creates an item.
   * @param data the data value (may be null).
   * @param timeSecs the time of the value, in seconds since 1/1/1970.
   */
  public ArchivableData(Object data, long timeSecs)
  {
    super(data, timeSecs);
  }

  /**
   * Creates an item from a line made by {@link #toArchivedForm()}.
   * @param archivedLine the archive line.
   * @throws IllegalArgumentException if the line has a bad layout or value
   * (NumberFormatException for a bad number).
   */
  public ArchivableData(String archivedLine)
  {
    // The inherited fields are filled from the line below; any parse failure throws out of the
    // constructor, so a caller never receives a half-built item.
    super(null, 0);
    final int p1 = archivedLine.indexOf(SEP_CHAR);
    // A p1 of -1 means the line has no space, and 0 means the timestamp is empty; both are
    // rejected.
    if(p1 <= 0)
      throw new IllegalArgumentException("Bad archive line:  " + archivedLine);
    // A bad timestamp throws NumberFormatException, which is a subclass of
    // IllegalArgumentException.
    timestamp = Long.parseLong(archivedLine.substring(0, p1));
    int p2 = archivedLine.indexOf(SEP_CHAR, p1 + 1);
    // The text is everything after the second space, so it may contain spaces: "5 String a b"
    // gives time 5, type String and text "a b". Without a second space, as in "5 null", the text
    // is empty.
    final String typeStr = (p2 < 0) ? archivedLine.substring(p1 + 1) :
                                           archivedLine.substring(p1 + 1, p2);
    final String text = (p2 < 0) ? "" : unescape(archivedLine.substring(p2 + 1));
    switch(typeStr)
    {
      case "null":    data = null;                  break;
      case "String":  data = text;                  break;
      // An empty or malformed text for any of the number types throws NumberFormatException.
      case "Integer": data = Integer.valueOf(text); break;
      case "Long":    data = Long.valueOf(text);    break;
      case "Double":  data = Double.valueOf(text);  break;
      case "Float":   data = Float.valueOf(text);   break;
      case "Short":   data = Short.valueOf(text);   break;
      case "Byte":    data = Byte.valueOf(text);    break;
      default:
        throw new IllegalArgumentException("Bad data type in archive line:  " +
                                                                archivedLine);
    }
  }

  /**
   * Returns the archive line for this item (without line end).
   * @return the archive line.
   */
  public String toArchivedForm()
  {
    final String typeStr;
    // A null value is written with no trailing space, e.g. "5 null", which the reader treats as
    // having empty text.
    if(data == null)
      return Long.toString(timestamp) + SEP_CHAR + "null";
    if(data instanceof Integer || data instanceof Long ||
        data instanceof Double || data instanceof Float ||
        data instanceof Short || data instanceof Byte)
    {
      // getSimpleName gives exactly the type names that the reader's switch accepts.
      typeStr = data.getClass().getSimpleName();
    }
    else
      typeStr = "String";
    return Long.toString(timestamp) + SEP_CHAR + typeStr + SEP_CHAR +
                                                    escape(data.toString());
  }

  /**
   * Escapes backslash, newline and carriage return.
   */
  private static String escape(String str)
  {
    final StringBuilder buff = new StringBuilder(str.length());
    for(int i = 0; i < str.length(); ++i)
    {
      final char ch = str.charAt(i);
      // Escaping keeps each record on a single line: a real newline between a and b is written as
      // a, backslash, n, b.
      if(ch == '\\')
        buff.append("\\\\");
      else if(ch == '\n')
        buff.append("\\n");
      else if(ch == '\r')
        buff.append("\\r");
      else
        buff.append(ch);
    }
    return buff.toString();
  }

  /**
   * Reverses {@link #escape(String)}.
   */
  private static String unescape(String str)
  {
    final StringBuilder buff = new StringBuilder(str.length());
    for(int i = 0; i < str.length(); ++i)
    {
      char ch = str.charAt(i);
      // A backslash before any other character yields that character, so a doubled backslash gives
      // a single one; a lone backslash at the end is kept as it is.
      if(ch == '\\' && i + 1 < str.length())
      {
        ch = str.charAt(++i);
        if(ch == 'n')
          ch = '\n';
        else if(ch == 'r')
          ch = '\r';
      }
      buff.append(ch);
    }
    return buff.toString();
  }
}
