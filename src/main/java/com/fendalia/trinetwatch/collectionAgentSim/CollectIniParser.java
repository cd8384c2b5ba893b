/*
 * Reads a station configuration into a StationTable. Each section starts with a bracketed station
 * name and holds staticParam or dynamicParam entries: the keyword, a name read by
 * parseEqualsString, then ',' and a value word. The StationInfo for the current section is added
 * to the table only when the next header or the end of input is reached. On a parse error the
 * station being built is therefore left out, while earlier stations stay in the table. The result
 * is true only when the end of input is reached; errorMessage explains a false result and may also
 * be set on a true one.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

public class CollectIniParser extends CfgFileParser {
  /**
   * Compared case-insensitively against each token, as is DYNAMIC_PARAM_STR.
   */
  private static String STATIC_PARAM_STR = "staticParam";
  private static String DYNAMIC_PARAM_STR = "dynamicParam";

  public CollectIniParser(Reader rdr) {
    // create parser for input stream (but do not make all input
    // characters space characters, because need '=' char in definitions)
    super(rdr,false,true);
  }

  public boolean parseStream(StationTable stationsTable) {
    LogFile.getGlobalLogObj().debug(
                        "CollectIniParser.parseStream:  Method entered.");
    if(stationsTable == null) {
      errorMessage = "CollectIniParser.parseStream:  Parameter error.";
      return false;
    }

    String tmpStationName = "";
    StationInfo tmpStationObj = null;
    boolean done = false;
    boolean stopLoops = false;
    int tType = 0;
    int len = 0;
    String token = null;
    String previTok = "";
    try {
    // read tokens until EOF
    tType = inTokens.nextToken();
    // Input with no tokens is reported as an unexpected end.
    if (tType == StreamTokenizer.TT_EOF) {
        setUnexpectedEOFMsg();
        return false;
    }
    else if (tType != StreamTokenizer.TT_WORD) {
        // A non-word first token skips the loop; because tType is then not TT_EOF, the method
        // returns false with an illegal-character message.
        done = true;
    }
    else {
       token = inTokens.getNonNullTokenString();

       len = token.length();
        // At least one character is required between the brackets, so "[]" is rejected.
        if (len <= 2 || token.charAt(0) != '[' || token.charAt(len - 1) != ']') {
          errorMessage =
                      "CollectIniParser.parseStream:  First non comment " +
                      "should be a station name in square brackets " +
                      "('[]') not '" + token + "'.";
          return false;
      }
      tmpStationName = token.substring(1, len - 1);
        LogFile.getGlobalLogObj().debug(
                  "CollectIniParser.parseStream:  First station name read " +
                  "is '" + tmpStationName + "'.");
        tmpStationObj = new StationInfo(tmpStationName);
    }
    while (!done) {
        // Each pass reads one keyword or header. A word that is neither sets done and ends the
        // loop, and the method then returns false.
        tType = inTokens.nextToken();
      if (tType == StreamTokenizer.TT_EOF) {
        stationsTable.addStation(tmpStationObj);
        // A header read last from the second section onward, with nothing after it, sets an
        // unexpected-EOF message, yet the method still returns true. The first header never sets
        // previTok, so input of just "[A]" gives true with no message.
        if (previTok.equalsIgnoreCase("StationName")) {
          setUnexpectedEOFMsg();
          // do not return false here
        }
        break;
      }
      else if (tType != StreamTokenizer.TT_WORD) {
        break;
      }
      token = inTokens.getNonNullTokenString();
      if (token.equalsIgnoreCase(DYNAMIC_PARAM_STR)) {
        // A null result leaves tType holding the keyword's TT_WORD, so the break below leads to a
        // false return.
        token = parseEqualsString();
        if (token != null) {
          String dynParamName = token;
          // End of input right after the name records the station and breaks with tType TT_EOF, so
          // the method returns true with the message set.
          if ((tType = inTokens.nextToken()) == StreamTokenizer.TT_EOF) {
            setUnexpectedEOFMsg();
            stationsTable.addStation(tmpStationObj);
            // do not return false here
          }
          else if (tType == ',') {
            if ((tType = inTokens.nextToken()) == StreamTokenizer.TT_EOF) {
              setUnexpectedEOFMsg();
              stationsTable.addStation(tmpStationObj);
              // do not return false here
            }
            else if (tType == StreamTokenizer.TT_WORD) {
              token = inTokens.getNonNullTokenString();
                tmpStationObj.updateDynamicParam(dynParamName, token);
              previTok = "DynamicParam";
              continue;
            }
          }
        }
        break;       // if got this far then encountered a problem; break out
      }
      else if (token.equalsIgnoreCase(STATIC_PARAM_STR)) {
        // Follows the same steps as dynamicParam but stores the pair with addStaticParam.
        token = parseEqualsString();
        if (token != null) {
          String statParamName = token;
          if ((tType = inTokens.nextToken()) == StreamTokenizer.TT_EOF) {
            setUnexpectedEOFMsg();
            stationsTable.addStation(tmpStationObj);
            // do not return false here
          }
          else if (tType == ',') {
            if ((tType = inTokens.nextToken()) == StreamTokenizer.TT_EOF) {
              setUnexpectedEOFMsg();
              stationsTable.addStation(tmpStationObj);
              // do not return false here
            }
            else if (tType == StreamTokenizer.TT_WORD) {
              token = inTokens.getNonNullTokenString();
                tmpStationObj.addStaticParam(statParamName, token);
              previTok = "StaticParam";
              continue;
            }
          }
        }
        break;       // if got this far then encountered a problem; break out
      }
      else {
        // remove brackets, make station name
        if ((len = token.length()) > 2 && token.charAt(0) == '['
                                                && token.charAt(len - 1) == ']') {
            // The finished section is added before the new StationInfo replaces it.
            stationsTable.addStation(tmpStationObj);
          tmpStationName = token.substring(1, len - 1);
            LogFile.getGlobalLogObj().debug(
                        "CollectIniParser.parseStream:  New station section for station '" +
                        tmpStationName + "'.");
            tmpStationObj = new StationInfo(tmpStationName);
          previTok = "StationName";
          continue;
        }
        done = true;
      }
    }
    // Reaching EOF is the only way to return true. A message already set (a name or value
    // missing at the end of the file) is kept.
    if (tType != StreamTokenizer.TT_EOF) {
      // Keeps any message already set; otherwise the type of the token that stopped the loop is
      // reported.
      if (errorMessage == null)
        setIllegalCharMsg(tType);
        LogFile.getGlobalLogObj().debug(
                            "CollectIniParser.parseStream:  Exiting method.  false returned.");
      return false;
    }
    }
    catch(IOException ex)
    {
      errorMessage = "CollectIniParser.parseStream:  I/O error " +
                                                      "detected:  " + ex;
      return false;
    }

    LogFile.getGlobalLogObj().debug(
                          "CollectIniParser.parseStream:  Exiting method " +
                          "correctly.");
    return true;
  }

}
