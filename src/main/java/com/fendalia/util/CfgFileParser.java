/*
 * Supplies the shared tokenizer setup, value readers and error-message setters for the
 * configuration parsers built on this class. A subclass reads tokens from inTokens and uses
 * parseEqualsString or parseEqualsNumber for values. On a problem it calls one of the set...Msg
 * methods, which store a message with the current line number for getErrorMessage. Methods signal
 * bad input by returning null rather than throwing; only read errors throw.
 */
package com.fendalia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Base class for the parsers of the ".ini" configuration files. It holds the tokenizer and
 * the error message, and has helpers for "name = value" entries and for error messages.
 * <p>
 * Tokens: letters, digits and the characters <code>[ ] . - _ :</code> make up words, so
 * "[Usages]", "base.criteria", "XX-D03" and "-1.5" are one word each. Numbers come back as
 * words. A string in double quotes also comes back as one word (without the quotes). Other
 * characters such as <code>= &gt; &lt; { } , /</code> come back one at a time. Comments run
 * from '#', ';' or "//" to the end of the line (a single '/' is still a token).
 */
public class CfgFileParser
{
  /** Tokenizer for the input, or null if no input was given. */
  protected CfgTokenizer inTokens;
  /** Message for the last error, or null if none. */
  protected String errorMessage = null;
  /**
   * Kept so that resetInput can build each new tokenizer with the same settings the constructor
   * was given.
   */
  private final boolean allSpaceFlag;
  private final boolean commentsFlag;

  /**
   * Creates a parser (with comments recognised).
   * @param rdr the input, or null.
   */
  public CfgFileParser(Reader rdr)
  {
    this(rdr, false, true);
  }

  /**
   * Creates a parser.
   * @param rdr the input, or null.
   * @param allSpaceFlag true to make every character that is not part of a word or
   * quoted string a space character; false to return such characters as tokens.
   * @param commentsFlag true to recognise comments.
   */
  public CfgFileParser(Reader rdr, boolean allSpaceFlag, boolean commentsFlag)
  {
    this.allSpaceFlag = allSpaceFlag;
    this.commentsFlag = commentsFlag;
    // With a null reader, inTokens stays null, and the parse and message helpers throw
    // NullPointerException until resetInput supplies real input.
    resetInput(rdr);
  }

  /**
   * Sets new input for the parser and clears the error message.
   * @param rdr the input, or null.
   */
  public void resetInput(Reader rdr)
  {
    // A new tokenizer counts lines from 1 again, and the old error message is cleared so it cannot
    // be mistaken for one from the new input.
    inTokens = (rdr != null) ? new CfgTokenizer(rdr, allSpaceFlag, commentsFlag) : null;
    errorMessage = null;
  }

  /** @return the message for the last error, or null if none. */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Reads a value: an optional '=' then a word or quoted string.
   * @return the value, or null on error (with errorMessage set).
   * @throws IOException on a read error.
   */
  protected String parseEqualsString() throws IOException
  {
    int tType = inTokens.nextToken();
    // The '=' is optional, so both "port = 25" and "port 25" yield the word "25".
    if(tType == '=')
      tType = inTokens.nextToken();
    // Quoted strings also arrive here as words, because CfgTokenizer.nextToken converts them.
    if(tType == StreamTokenizer.TT_WORD)
      return inTokens.getNonNullTokenString();
    // Any other token, such as '{' where a value was expected, sets the illegal-value message
    // instead.
    if(tType == StreamTokenizer.TT_EOF)
      setUnexpectedEOFMsg();
    else
      errorMessage = "Illegal value string at line " + inTokens.lineno();
    return null;
  }

  /**
   * Reads a numeric value: an optional '=' then a number.
   * @return the value (Integer for whole numbers), or null on error (with errorMessage set).
   * @throws IOException on a read error.
   */
  protected Number parseEqualsNumber() throws IOException
  {
    final String str;
    // On success, the value is still the tokenizer's current word, which is why getNumberToken can
    // read it without calling nextToken again.
    if((str=parseEqualsString()) == null)
      return null;
    final Number num;
    if((num=inTokens.getNumberToken()) == null)
    {
      // For example, the word "abc" gives the message Illegal numeric value ("abc") at line n, and
      // null is returned.
      errorMessage = "Illegal numeric value (\"" + str + "\") at line " + inTokens.lineno();
    }
    return num;
  }

  /** Sets the unexpected-end-of-file error message. */
  protected void setUnexpectedEOFMsg()
  {
    errorMessage = "Unexpected end of file at line " + inTokens.lineno();
  }

  /**
   * Sets the error message for an unexpected token.
   * @param tType the token type.
   */
  protected void setIllegalCharMsg(int tType)
  {
    final String str;
    if(tType == StreamTokenizer.TT_WORD)
      str = "string (\"" + inTokens.getNonNullTokenString() + "\")";
    else if(tType == StreamTokenizer.TT_EOF)
      str = "end of file";
    else if(tType == StreamTokenizer.TT_EOL)
      str = "end of line";
    else
      str = "character ('" + (char)tType + "')";
    errorMessage = "Illegal " + str + " at line " + inTokens.lineno();
  }

  /**
   * Sets the duplicate-field error message.
   * @param field the field name.
   */
  protected void setDupFieldMsg(String field)
  {
    errorMessage = "Duplicate \"" + field + "\" field at line " + inTokens.lineno();
  }

  /** Sets the error message for a missing '{'. */
  protected void setNoOpenBracketMsg()
  {
    errorMessage = "Open bracket ('{') not found at line " + inTokens.lineno();
  }

  /** Sets the error message for a missing '}'. */
  protected void setNoCloseBracketMsg()
  {
    errorMessage = "Close bracket ('}') not found at line " + inTokens.lineno();
  }

  /**
   * The tokenizer used by the parsers (see the class comment for its rules).
   */
  public static class CfgTokenizer extends StreamTokenizer
  {
    /**
     * Creates a tokenizer.
     * @param rdr the input.
     * @param allSpaceFlag true to make all non-word characters space characters.
     * @param commentsFlag true to recognise comments.
     */
    public CfgTokenizer(Reader rdr, boolean allSpaceFlag, boolean commentsFlag)
    {
      super(rdr);
      // resetSyntax makes every character ordinary and drops StreamTokenizer's own number parsing,
      // so numbers such as "-1.5" are read only as words.
      resetSyntax();
      if(allSpaceFlag)
        whitespaceChars(0, 255);
      else
        whitespaceChars(0, ' ');
      wordChars('a', 'z');
      wordChars('A', 'Z');
      wordChars('0', '9');
      // Characters 160 to 255 are word characters as well.
      wordChars(128 + 32, 255);
      final String wordCharsStr = "[].-_:";
      for(int i = 0; i < wordCharsStr.length(); ++i)
        wordChars(wordCharsStr.charAt(i), wordCharsStr.charAt(i));
      // Text between double quotes becomes one token, so a value can contain spaces and '='.
      quoteChar('"');
      if(commentsFlag)
      {
        commentChar('#');
        commentChar(';');
        // With comments turned off, '#', ';' and '/' stay ordinary and come back as
        // single-character tokens.
        slashSlashComments(true);
      }
    }

    /**
     * Reads the next token; a quoted string is returned as a word.
     * @return the token type.
     * @throws IOException on a read error.
     */
    public int nextToken() throws IOException
    {
      // StreamTokenizer reports a quoted string with the quote character as its type; it is
      // changed to TT_WORD so callers handle quoted and bare words alike, with sval holding the
      // text without the quotes.
      if(super.nextToken() == '"')
        ttype = TT_WORD;
      return ttype;
    }

    /** @return the text of the current word, or "" if the token is not a word. */
    public String getNonNullTokenString()
    {
      return (sval != null) ? sval : "";
    }

    /**
     * @return the current word as a number (as by UtilFns.parseNumber: Integer for whole
     * numbers that fit, else Long or Double), or null if it is not a number.
     */
    public Number getNumberToken()
    {
      // Reads sval of the current token, so the result is meaningful only right after a word has
      // been read.
      return UtilFns.parseNumber(sval);
    }
  }
}
