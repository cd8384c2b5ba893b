package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * Class ControlIniParser contains methods to parse a CONTROL file for
 * ControlAgentSim.
 *
 */

public class ControlIniParser extends CfgFileParser
{

  /**
   * Keywords and section headings are compared with equalsIgnoreCase, so "NUMBERS" and "numbers"
   * are both accepted.
   */
  private static final String NUMBERS_TAG_STR = "numbers";
  private static final String TYPE_TAG_STR = "type";
  private static final String USAGE_TAG_STR = "usage";
  private static final String CONTROL_TAG_STR = "control";
  private static final String STATIONS_TAG_STR = "stations";

  /**
   * Headings are matched against a single word token, so the brackets have to arrive as part of
   * that word.
   */
  private static final String USAGES_SECTION_TAG_STR = "[USAGES]";
  private static final String CONTROL_SECTION_TAG_STR = "[CONTROL]";
  private static final String STATIONS_SECTION_TAG_STR = "[STATIONS]";

  /**
   * Creates an Ini file parser.
   * @param rdr Reader
   */
  public ControlIniParser(final Reader rdr)
  {
    super(rdr, false, true);
  }

  /**
   * Parses the CONTROL file into a StationTypeTable and a StationTable.
   * @param typeTable StationTypeTable
   * @param stationsTable StationTable
   * @return true if the parsing was completely correct.
   */
  public boolean parseStream (StationTypeTable typeTable,
                              StationTable stationsTable)
  {
    // Expected layout: [USAGES], then "numbers = n, n, ...", then [CONTROL]; then one or more
    // "type = name" entries, each followed by exactly one "usage = level, path, timeout" line per
    // listed number; then [STATIONS], then one "control = type stations = s1, s2, ..." entry per
    // type. Success also requires the last token read to be TT_EOF.
    int tType;
    String token;
    LogFile.getGlobalLogObj().debug(
                 "ControlIniParser.parseStream:  Method entered.");
    // Null tables are rejected before any token is read.
    if (typeTable == null || stationsTable == null)
    {
      LogFile.getGlobalLogObj().error(
                 "ControlIniParser.parseStream:  Parameter error.");
      return false;
    }

    Vector levelNumbersVec = new Vector();
    boolean done = false;
    boolean stopLoops = false;

    int numLevs = 0;
    tType = 0;
    token = "";
    String previTok = "";
    String tmpLevNumStr = "";
    Number tmpLevNum = null;

    try
    {
      // Find the [USAGES] section.
      tType = inTokens.nextToken();
      // The body normally leaves by break. It repeats only when the last token read is a word, and
      // that word is then tested again as a [USAGES] heading.
      while (tType != StreamTokenizer.TT_EOF &&
             tType == StreamTokenizer.TT_WORD)
      {
        token = inTokens.getNonNullTokenString();

        if (!token.equalsIgnoreCase(USAGES_SECTION_TAG_STR))
        {
          // A first word other than [USAGES] leaves tType as TT_WORD, so the check after the loop
          // reports it and returns false.
          break;
        }

        // We have found the [USAGES] section.
        tType = inTokens.nextToken();

        // Need to find the NUMBERS token.
        if (tType == StreamTokenizer.TT_EOF)
        {
          setUnexpectedEOFMsg();
          break;
        }
        else if (tType != StreamTokenizer.TT_WORD)
        {
          break;
        }
        token = inTokens.getNonNullTokenString();
        if (!token.equalsIgnoreCase(NUMBERS_TAG_STR))
        {
          break;
        }

        // Parse what we found.
        tmpLevNum = parseEqualsNumber();
        if (tmpLevNum != null)
        {
          // First number of level numbers found.
          levelNumbersVec.add(tmpLevNum);
          // Only the count of level numbers matters later: each type must supply exactly numLevs
          // usage lines.
          numLevs = 1;
          done = false;
          // previTok makes numbers and commas alternate. This rejects ",," and two numbers with no
          // comma between them.
          previTok = "number";

          // Get all the rest of the level numbers.
          while (!done)
          {
            // Token type 44 is the ',' character.
            tType = inTokens.nextToken();
            if (tType == StreamTokenizer.TT_EOF)
            {
              setUnexpectedEOFMsg();
              stopLoops = true;
              break;
            }
            else if (tType == 44)
            {
              // Found a comma.
              if (previTok.equals("comma"))
              {
                // Error, we already have a comma.
                stopLoops = true;
                break;
              }
              previTok = "comma";
            }
            else if (tType == StreamTokenizer.TT_WORD)
            {
              // Found a word, should be another level number or the [CONTROL]
              // heading.
              token = inTokens.getNonNullTokenString();
              // [CONTROL] ends the number list. It is an error only when it directly follows a
              // comma.
              if (token.equalsIgnoreCase(CONTROL_SECTION_TAG_STR))
              {
                // We have hit the [CONTROL] heading.
                if (previTok.equals("comma"))
                {
                  // There was a comma, but look, we found the [CONTROL].
                  // Oops synta error.
                  stopLoops = true;
                  tType = StreamTokenizer.TT_WORD;  // So that we do not get
                                                    // too much information.
                  setIllegalCharMsg(tType);
                  errorMessage += " (level number expected after ',')";
                  // TT_EOF also skips the illegal-character report after the loop, so the message
                  // built just above is the one kept.
                  tType = StreamTokenizer.TT_EOF;  // To avoid calling
                                                   // nextToken() again.
                  break;
                }
                // Must have hit the [CONTROL] heading.
                done = true;
              }
              else
              {
                // We have found the word, but is it a number?
                if (previTok.equals("number"))
                {
                  // Error, we already have a number.
                  stopLoops = true;
                  setIllegalCharMsg(tType);
                  errorMessage += " (',' expected)";
                  tType = StreamTokenizer.TT_EOF;  // To avoid calling
                                                   // nextToken() again.
                  break;
                }
                // The number should have been returned as a number, so it does
                // not appear as though it is...
                // So try and parse the number.
                tmpLevNum = inTokens.getNumberToken();
                if (tmpLevNum != null)
                {
                  // Found the next number.
                  levelNumbersVec.add(tmpLevNum);
                  numLevs++;
                  previTok = "number";
                }
                else
                {
                  // Found something wierd.  I guess we have just got to give
                  // up.
                  stopLoops = true;
                  break;
                }
              } // End (else) if Control section heading.
            } // End else if word.
            else
            {
              // We have got something that we have no clue about.  String
              // comma, word, or number was expected.  So give up.
              stopLoops = true;
              break;
            }
          } // End while looking for number, commas, and the [CONTROL] heading.
        } // End if level number found.
        else
        {
          // Quit, something wierd has been found.
          stopLoops = true;
          tType = StreamTokenizer.TT_EOF;
          break;
        }

        // If there was something wierd going on, then quit.
        if (stopLoops)
          break;

        // Now look for the type commands.
        int typesCount = 0;
        StationType aNewType = null;
        done = false;
        // nextToken runs before done is tested, so every test consumes a token. The loop ends on a
        // non-word token or on the first word that is not "type"; that word stays in token for the
        // [STATIONS] check.
        while ( (tType = inTokens.nextToken()) == StreamTokenizer.TT_WORD &&
                !done)
        {
          token = inTokens.getNonNullTokenString();
          if (!token.equalsIgnoreCase(TYPE_TAG_STR))
          {
            break;
          }
          // Found the type command.
          // It should have an equals followed by a type string.
          String typeNameStr = parseEqualsString();

          // Check for EOF or missing type name.
          if (typeNameStr == null)
          {
            stopLoops = true;
            tType = StreamTokenizer.TT_EOF;
            break;
          }
          // Create a new StationType.
          aNewType = new StationType(typeNameStr);
          // Insert all of the usage levels and scripts for this type.
          for (int i = 0; i < numLevs; i++)
          {
            tType = inTokens.nextToken();
            if (tType != StreamTokenizer.TT_WORD)
            {
              stopLoops = true;
              break;
            }
            // It should be usage.
            token = inTokens.getNonNullTokenString();
            if (!token.equalsIgnoreCase(USAGE_TAG_STR))
            {
              stopLoops = true;
              break;
            }
            // It was usage.
            // Get the usage level for this usage level.
            tmpLevNum = parseEqualsNumber();
            // Check for bad tokens.
            if (tmpLevNum == null)
            {
              stopLoops = true;
              tType = StreamTokenizer.TT_EOF;
              break;
            }

            // Get the command string.
            // We should have a comma.
            tType = inTokens.nextToken();
            if (tType != 44)  // Comma.
            {
              stopLoops = true;
              break;
            }
            // Next get the pathname.
            String tmpScriptPathStr = "";
            // The path is rebuilt by joining word and '/' (47) tokens until the next comma. Any
            // other token ends the parse.
            while ((tType = inTokens.nextToken()) != 44)
            {
              if (tType == 47)  // Slash.
              {
                tmpScriptPathStr += "/";
                continue;
              }
              if (tType == StreamTokenizer.TT_WORD)
              {
                // Get the string value of the token.
                token = inTokens.getNonNullTokenString();
                if (token == null)
                {
                  stopLoops = true;
                  break;
                }
                tmpScriptPathStr += token;
                continue;
              }
              // Something wierd was found.  Most likely, the EOF.
              if (tType == StreamTokenizer.TT_EOF)
              {
                stopLoops = true;
                setUnexpectedEOFMsg();
              } // End eof check.
              else
              {
                stopLoops = true;
              }
              break;

            } // End while looking for end of the script name.
            // If there was something wierd going on, then quit.
            if (stopLoops)
              break;

            // Get the timeout.
            tType = inTokens.nextToken();
            if (tType != StreamTokenizer.TT_WORD)
            {
              stopLoops = true;
              break;
            }
            // It should be a number.
            Number tmpTimeout = inTokens.getNumberToken();
            if (tmpTimeout == null)
            {
              stopLoops = true;
              break;
            }
            // Add the new level to the new type instance.
            if (!aNewType.addLevel(tmpLevNum.intValue(), tmpTimeout.intValue(),
                                   tmpScriptPathStr))
            {
              stopLoops = true;
              break;
            }
          } // End for going through all the usage levels for each type.
          // If there was something wierd going on, then quit.
          if (stopLoops)
            break;
          // All of the usage levels for the new type have been parsed.  Insert
          // it into the table.
          if (!typeTable.addType(aNewType))
          {
            LogFile.getGlobalLogObj().warning(
                       "ControlIniParser.parseStream:  Unable to add type " +
                       "object to type table.  Type '" +
                       aNewType.getTypeName() + "' must already exit in the " +
                       "table.");
          }

          ++typesCount;

        } // End while found type entries.
        // End of input right after the types means there is no [STATIONS] section.
        if (tType == StreamTokenizer.TT_EOF)
        {
          setUnexpectedEOFMsg();
          break;
        }
        else if (tType != StreamTokenizer.TT_WORD || stopLoops ||
                 typesCount == 0)
        {
          break;
        }
        // Must have finished finding type entries.  Now look for the
        // [STATIONS] section.
        if (token.equalsIgnoreCase(STATIONS_SECTION_TAG_STR))
        {
          // Found the STATIONS section tag.  Need the control token next.
          tType = inTokens.nextToken();
          if (tType != StreamTokenizer.TT_WORD)
          {
            setUnexpectedEOFMsg();
            break;
          }
          token = inTokens.getNonNullTokenString();
          if (!token.equalsIgnoreCase(CONTROL_TAG_STR))
          {
            break;
          }
          // Now look for the control stuff.
          for (int i = 0; i < typesCount; i++)
          {
            String tmpTypeStr = parseEqualsString();
            if (tmpTypeStr == null)
            {
              stopLoops = true;
              tType = StreamTokenizer.TT_EOF;
              break;
            }
            tType = inTokens.nextToken();
            if (tType != StreamTokenizer.TT_WORD)
            {
              stopLoops = true;
              break;
            }
            token = inTokens.getNonNullTokenString();
            if (!token.equalsIgnoreCase(STATIONS_TAG_STR))
            {
              stopLoops = true;
              break;
            }
            // So far, so good...
            tType = inTokens.nextToken();
            if (tType != 61)  // Equals
            {
              stopLoops = true;
              break;
            }
            // Everything looks good, now collect all of the station names.
            done = false;
            while ((tType = inTokens.nextToken()) ==
                   StreamTokenizer.TT_WORD)
            {
              // Add the station.
              token = inTokens.getNonNullTokenString();
              // "control" straight after '=' or a comma means the entry has no station name.
              if (token.equalsIgnoreCase(CONTROL_TAG_STR))
              {
                stopLoops = true;
                break;
              }
              // The type name is not checked against typeTable here. A station that addStation
              // rejects ends the parse.
              if (!stationsTable.addStation(token, tmpTypeStr))
              {
                stopLoops = true;
                break;
              }
              // Station successfully added.
              tType = inTokens.nextToken();
              // End of input after a station name ends this entry normally.
              if (tType == StreamTokenizer.TT_EOF)
              {
                // Ran out of tokens without finding another control entry.
                // This may be the end of the file.
                break;
              }
              else if (tType != StreamTokenizer.TT_WORD)
              {
                if (tType != 44)  // Not comma
                {
                  setIllegalCharMsg(tType);
                  errorMessage += " (',' expected)";
                  stopLoops = true;
                  tType = StreamTokenizer.TT_EOF;
                  break;
                }
                continue;
              }
              // A word was found instead of a comma.
              token = inTokens.getNonNullTokenString();
              // A word after a station name must be the next "control". That word ends this entry,
              // and parseEqualsString then reads its '=' and type name.
              if (!token.equalsIgnoreCase(CONTROL_TAG_STR))
              {
                // Oops, found a word that is not the word "control", so a
                // comma was missing.
                setIllegalCharMsg(tType);
                errorMessage += " (',' expected)";
                stopLoops = true;
                tType = StreamTokenizer.TT_EOF;
              }
              break;
            } // End while
            if (stopLoops)
              break;
            // If the end of the file was found, then we must have a little
            // problem...
            if (tType == StreamTokenizer.TT_EOF)
            {
              // Reaching end of input before all typesCount entries is an error. Reaching it on
              // the last entry is not.
              if (i + 1 < typesCount)
              {
                // The file is not finished yet.
                stopLoops = true;
              }
              break;
            }
          } // End for looking for control stations.

          // If there was something wierd going on, then quit.
          if (stopLoops)
          {
            // A message set on the way (e.g. "',' expected") is kept.
            if (tType == StreamTokenizer.TT_EOF && errorMessage == null)
            {
              setUnexpectedEOFMsg();
            }
            break;
          }
        } // End STATIONS_TAG_STR discovery.
      } // While looking for [USAGES] section.

      // Any token other than TT_EOF here, including an unmatched word, or an error message set
      // on the way (error branches leave tType at TT_EOF), makes the parse fail.
      if (tType != StreamTokenizer.TT_EOF || errorMessage != null)
      {
        if (tType != StreamTokenizer.TT_EOF)
          setIllegalCharMsg(tType);
        LogFile.getGlobalLogObj().debug(
                 "ControlIniParser.parseStream:  Exiting method.  false " +
                 "returned.");
        return false;
      }
    }
    catch (IOException ex)
    {
      LogFile.getGlobalLogObj().error(
                  "ControlIniParser.parseStream:  I/O error detected:  " +
                  ex);
      return false;
    }
    LogFile.getGlobalLogObj().debug("ControlIniParser.parseStream:  Exiting " +
                                    "method correctly.");
    return true;
  }



}
