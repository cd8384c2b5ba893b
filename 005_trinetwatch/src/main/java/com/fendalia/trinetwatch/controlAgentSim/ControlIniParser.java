package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * Class ControlIniParser defines a parser for a file containing station
 * type control data. The file uses the following format:
 * <pre>
 * [USAGES]
 * numbers=[numbers]
 * [CONTROL]
 * type=[type name]
 * usage=[level number],[script path]/[script name],[timeout time]
 * [STATIONS]
 * control=[type name]
 * stations=[station name],[station name]
 * </pre>
 */
public class ControlIniParser extends CfgFileParser
{
    /**
     * Tags are matched with equalsIgnoreCase, so "Type=" and "TYPE=" are read the same as "type=".
     */
    private static final String NUMBERS_TAG_STR = "numbers";
    private static final String TYPE_TAG_STR = "type";
    private static final String USAGE_TAG_STR = "usage";
    private static final String CONTROL_TAG_STR = "control";
    private static final String STATIONS_TAG_STR = "stations";
    private static final String USAGES_SECTION_TAG_STR = "[USAGES]";
    private static final String CONTROL_SECTION_TAG_STR = "[CONTROL]";
    private static final String STATIONS_SECTION_TAG_STR = "[STATIONS]";

    /**
     * Construct a ControlIniParser.
     * @param rdr data reader.
     */
    public ControlIniParser( Reader rdr )
    {
        super( rdr, false, true );
    }

    /**
     * Parse stream information and update the station type and stations tables.
     * @param typeTable type table to put the station type information in.
     * @param stationsTable stations table to put the station type information in.
     * @return true if successful; false if not.
     */
    public boolean parseStream( StationTypeTable typeTable, StationTable stationsTable )
    {
        LogFile.getGlobalLogObj().debug( "ControlIniParser.parseStream:  Method entered." );

        // Check that the objects are not null.
        if ( ( typeTable == null ) || ( stationsTable == null ) )
        {
            LogFile.getGlobalLogObj().error( "ControlIniParser.parseStream:"
             + "  Parameter error.");
            return false;
        }

        Number tmpLevNum = null;
        Number tmpTimeout = null;
        String tmpLevNumStr = "";
        String tmpScriptPathStr = "";
        String token; // recycled token
        StationType aNewType = null;
        String previTok = "";
        String tmpTypeStr = "";
        Vector levelNumbersVec = new Vector();
        int i = 0;
        int tType = 0;
        int numLevs = 0;

        // Each time through the following block starts a new section of the
        // ini file.  The "break" forces an exit from the block, presumaby wit
        // an error and gets you to the setIllegalCharMsg section.
        boolean stopLoops = false;
        // An I/O error while reading logs and returns false, whatever has already gone into the
        // tables.
        try
        {
            // An empty stream leaves tType at TT_EOF, skips the loop and returns true with both
            // tables untouched.
            tType = inTokens.nextToken();
            // This loop is used as a block that can be left with break. Only the continue below
            // goes round again, and then the current word must be another [USAGES] header.
            while ( tType == StreamTokenizer.TT_WORD )
            {
                token = inTokens.getNonNullTokenString();
                if ( ! token.equalsIgnoreCase( USAGES_SECTION_TAG_STR ) )
                {
                    break;
                }

                // Get the "numbers" tag for defining the levels.
                tType = inTokens.nextToken();
                if( tType == StreamTokenizer.TT_EOF )
                {
                    setUnexpectedEOFMsg();
                    return false;
                }

                if( tType != StreamTokenizer.TT_WORD )
                {
                    break;
                }

                // Get the tag and verify it is the correct one.
                token = inTokens.getNonNullTokenString();
                if( ! token.equalsIgnoreCase( NUMBERS_TAG_STR ) )
                {
                    break;
                }

                // Get at least one level number.
                tmpLevNum = parseEqualsNumber();
                if( tmpLevNum == null )
                {
                    // No level number; end the parse.
                    tType = StreamTokenizer.TT_EOF;
                    return false;
                }
                // Start the vector list of level numbers.  There is at least one.
                levelNumbersVec.add( tmpLevNum );
                numLevs = 1;

                // The above line does part of the job, but at this point there can
                // be more numbers that can be separated by commas.  If not a comma,
                // the next line must contain a "type" tag.
                boolean done = false;
                // previTok alternates between "number" and "comma". "1,2,3" followed by [CONTROL]
                // is accepted. "1 2" gets "',' expected", "1,,2" stops the parse, and "1,"
                // followed by [CONTROL] gets "level number expected".
                previTok = "number";
                while ( ! done )
                {
                    tType = inTokens.nextToken();
                    if( tType == StreamTokenizer.TT_EOF )
                    {
                        setUnexpectedEOFMsg();
                        stopLoops = true;
                        break;
                    }

                    if ( tType == ',' )
                    {
                        if ( ! previTok.equals( "comma" ) )
                        {
                            // There may or may not be more level numbers.
                            previTok = "comma";
                        }
                        else
                        {
                            // Allow one comma.
                            stopLoops = true;
                            break;
                        }
                    }
                    else if ( tType != StreamTokenizer.TT_WORD )
                    {
                        // The next token has to either be a "[CONTROL]" section
                        // or a level number.
                        stopLoops = true;
                        break;
                    }
                    else
                    {
                        // The word is either a level number or the "[CONTROL]"
                        // section.
                        token = inTokens.getNonNullTokenString();
                        // The [CONTROL] header is consumed here, so the type loop below starts on
                        // the "type" tag.
                        if ( token.equalsIgnoreCase( "[CONTROL]" ) )
                        {
                            // There are no more level numbers.
                            if ( ! previTok.equals( "comma" ) )
                            {
                                // The level numbers entry is fine.  Leave this
                                // gettin' the level numbers section.
                                done = true;
                            }
                            else
                            {
                                // There is a comma in the list with no accompanying
                                // level number.  Error.
                                setIllegalCharMsg( tType );
                                errorMessage += " (level number expected after ','" + ")";
                                stopLoops = true;
                                tType = StreamTokenizer.TT_EOF;
                                return false;
                            }
                        }
                        else if ( previTok.equals( "number" ) )
                        {
                            // The list has to have commas separating entries.
                            setIllegalCharMsg( tType );
                            errorMessage += " (',' expected)";
                            stopLoops = true;
                            tType = StreamTokenizer.TT_EOF;
                            return false;
                        }
                        else
                        {
                            // Level numbers arrive as word tokens and are converted here. A word
                            // that is not a number stops the parse.
                            tmpLevNum = inTokens.getNumberToken();
                            if( tmpLevNum == null )
                            {
                                stopLoops = true;
                                break;
                            }

                            // Add the level number to the vector.
                            levelNumbersVec.add( tmpLevNum );
                            numLevs++;
                            previTok = "number";
                        }
                    }
                }
                if ( stopLoops == true )
                {
                    break;
                }

                // Get the control data.
                int typesCount = 0;
                done = false;
                // nextToken runs on every test, so each pass consumes a token. A word other than
                // "type" ends the loop and stays in token, where it is checked for [STATIONS].
                while ( ( ( tType = inTokens.nextToken() ) == StreamTokenizer.TT_WORD ) &&
                        ! done )
                {
                    token = inTokens.getNonNullTokenString();
                    if( ! token.equalsIgnoreCase( TYPE_TAG_STR ) )
                    {
                        break;
                    }

                    String typeNameStr = parseEqualsString();
                    if( typeNameStr == null )
                    {
                        stopLoops = true;
                        tType = StreamTokenizer.TT_EOF;
                        return false;
                    }

                    // Get the usage tags for the StationType data.
                    aNewType = new StationType( typeNameStr );
                    // Each type must have exactly one usage line per level listed under numbers.
                    // The level on each line is used as written, not looked up in levelNumbersVec.
                    for( i = 0; i < numLevs; i++ )
                    {
                        tType = inTokens.nextToken();
                        if( tType != StreamTokenizer.TT_WORD )
                        {
                            stopLoops = true;
                            break;
                        }

                        token = inTokens.getNonNullTokenString();
                        if( ! token.equalsIgnoreCase( USAGE_TAG_STR ) )
                        {
                            stopLoops = true;
                            break;
                        }

                        // Get the level number.
                        tmpLevNum = parseEqualsNumber();
                        if( tmpLevNum == null )
                        {
                            stopLoops = true;
                            tType = StreamTokenizer.TT_EOF;
                            return false;
                        }

                        // Get the script path/name.
                        tType = inTokens.nextToken();
                        if( tType != ',' )
                        {
                            stopLoops = true;
                            break;
                        }
                        tmpScriptPathStr = "";

                        // Words and '/' characters are joined with nothing between them until the
                        // next ','. Any other token, including EOF, ends the line as an error.
                        while ( ( tType = inTokens.nextToken() ) != ',' )
                        {
                            if( tType == '/' )
                            {
                                // Starting the file name path.
                                tmpScriptPathStr += "/";
                                continue;
                            }
                            if( tType != StreamTokenizer.TT_WORD )
                            {
                                if( tType == StreamTokenizer.TT_EOF )
                                {
                                    stopLoops = true;
                                    setUnexpectedEOFMsg();
                                }
                                stopLoops = true;
                                break;
                            }
                            token = inTokens.getNonNullTokenString();
                            if ( token == null )
                            {
                                stopLoops = true;
                                break;
                            }

                            // Accumulate the file path and name.
                            tmpScriptPathStr += token;
                        }
                        if ( stopLoops == true )
                        {
                            break;
                        }

                        // Get the timeout time.
                        tType = inTokens.nextToken();
                        if ( tType != StreamTokenizer.TT_WORD )
                        {
                            stopLoops = true;
                            break;
                        }
                        // The timeout must be a single numeric word. It is passed to addLevel
                        // through intValue, so any fraction is dropped.
                        tmpTimeout = inTokens.getNumberToken();
                        if( tmpTimeout == null )
                        {
                            stopLoops = true;
                            break;
                        }

                        // Add the level, with its timeout as an integer and its
                        // script path, to the new type.
                        if ( ! aNewType.addLevel( tmpLevNum.intValue(), tmpTimeout.intValue(), tmpScriptPathStr ) )
                        {
                            stopLoops = true;
                            break;
                        }
                    }
                    if ( stopLoops == true )
                    {
                        break;
                    }

                    // Add the new type to the table.
                    if ( ! typeTable.addType( aNewType ) )
                    {
                        // This is not really an error.  It is essential that this be done
                        // before the stations section of the ini file is parsed.
                        LogFile.getGlobalLogObj().warning( "ControlIniParser.parseStream:"
                         + "  Unable to add type object to type table.  Type '"
                         + aNewType.getTypeName() + "' must already exit in the table." );
                    }
                    // The type is counted even if addType only warned. The [STATIONS] section
                    // still expects a control entry for it.
                    typesCount++;
                }

                // EOF here means the file ended after the type entries, before any [STATIONS]
                // section.
                if( tType == StreamTokenizer.TT_EOF )
                {
                    setUnexpectedEOFMsg();
                    return false;
                }

                // At least one type must have been read. A following word other than [STATIONS]
                // goes back round the main loop, where it must be [USAGES].
                if ( ( tType != StreamTokenizer.TT_WORD ) || ( stopLoops == true ) ||
                     ( typesCount == 0 ) )
                {
                    break;
                }
                // The usage data has all been retrieved.  Now collect the stations
                // control data.
                if ( token.equalsIgnoreCase( STATIONS_SECTION_TAG_STR ) )
                {
                    // All the stations control data.
                    tType = inTokens.nextToken();
                    if( tType != StreamTokenizer.TT_WORD )
                    {
                        setUnexpectedEOFMsg();
                        break;
                    }

                    // Get the tag and verify it is the correct one.
                    token = inTokens.getNonNullTokenString();
                    // The "control" tag is checked only here for the first type. For later types
                    // the list loop below has already consumed it, so parseEqualsString starts at
                    // the "=".
                    if( ! token.equalsIgnoreCase( CONTROL_TAG_STR ) )
                    {
                        break;
                    }

                    // Get the type and list of stations for each type.
                    for( i = 0; i < typesCount; i++ )
                    {
                        // This gets the type, and has checked that there is an "=".
                        tmpTypeStr = parseEqualsString();
                        if( tmpTypeStr == null )
                        {
                            stopLoops = true;
                            tType = StreamTokenizer.TT_EOF;
                            break;
                        }

                        // Get the "stations" instruction tag.
                        tType = inTokens.nextToken();
                        if( tType != StreamTokenizer.TT_WORD )
                        {
                            stopLoops = true;
                            break;
                        }

                        token = inTokens.getNonNullTokenString();
                        if( ! token.equalsIgnoreCase( STATIONS_TAG_STR ) )
                        {
                            stopLoops = true;
                            break;
                        }

                        // Now get the "=".
                        tType = inTokens.nextToken();
                        if ( tType != '=' )
                        {
                            stopLoops = true;
                            break;
                        }

                        // Get all of the station names.
                        done = false;
                        // The list alternates name and ','. "control" straight after "=" makes an
                        // empty list, which stops the parse. A station can never be named
                        // "control".
                        while ( ( tType = inTokens.nextToken() ) == StreamTokenizer.TT_WORD )
                        {
                            token = inTokens.getNonNullTokenString();

                            // Check for the "control" tag; stations names can not be the same.
                            if ( token.equalsIgnoreCase( CONTROL_TAG_STR ) )
                            {
                                // Finished getting the station names for this type.
                                stopLoops = true;
                                break;
                            }

                            // Add the station name and type to the table.
                            if ( ! stationsTable.addStation( token, tmpTypeStr ) )
                            {
                                // If addStation refuses a name, the parse stops at that station.
                                stopLoops = true;
                                break;
                            }

                            // Now get the comma separating this station name from the next.
                            tType = inTokens.nextToken();
                            // "control" after a name ends this type's list normally, leaving the
                            // "=" next for the following type.
                            if( tType == StreamTokenizer.TT_WORD )
                            {
                                token = inTokens.getNonNullTokenString();

                                // Check for the "control" tag; stations names can not be the same.
                                if ( token.equalsIgnoreCase( CONTROL_TAG_STR ) )
                                {
                                    // Finished getting the station names for this type.
                                    break;
                                }
                                else
                                {
                                    // Bad character found.
                                    setIllegalCharMsg( tType );
                                    errorMessage += " (',' expected)";
                                    stopLoops = true;
                                    tType = StreamTokenizer.TT_EOF;
                                    return false;
                                }
                            }
                            else if ( tType == StreamTokenizer.TT_EOF )
                            {
                                // EOF after a name ends the list. The check below decides whether
                                // that was the last expected type.
                                break;
                            }
                            else if ( tType != ',' )
                            {
                                setIllegalCharMsg( tType );
                                errorMessage += " (',' expected)";
                                stopLoops = true;
                                tType = StreamTokenizer.TT_EOF;
                                break;
                            }
                        }
                        if ( stopLoops )
                        {
                            break;
                        }

                        // The above line exits at the end of the stations list for one type
                        // or when the file ends.  If the source file is not corrupt, it
                        // should end at the end of the last type's station list.
                        if ( tType == StreamTokenizer.TT_EOF )
                        {
                            // Exactly typesCount entries are expected. EOF before the last one is
                            // reported as unexpected. EOF after it keeps tType at TT_EOF, so the
                            // method returns true.
                            if ( i + 1 < typesCount )
                            {
                                stopLoops = true;
                            }
                            break;
                        }
                    }
                    if ( stopLoops )
                    {
                        if ( tType == StreamTokenizer.TT_EOF )
                        {
                            setUnexpectedEOFMsg();
                            return false;
                        }
                        break;
                    }
                    else
                    {
                        // The entire "stations" section was retrieved.
                        break;
                    }
                }
                else
                {
                    // Check the current token again on the next pass through the loop.
                    continue;
                }
            } // MAIN LOOP

            // The result depends only on tType when the loop exits. TT_EOF gives true; anything
            // else sets the illegal-character message and gives false.
            if( tType != StreamTokenizer.TT_EOF )
            {
                setIllegalCharMsg(tType);
                LogFile.getGlobalLogObj().debug( "ControlIniParser.parseStream:  Exiting method.  false returned." );
                return false;
            }
        }
        catch( IOException ex )
        {
            LogFile.getGlobalLogObj().error( "ControlIniParser.parseStream:  I/O error detected:  " + ex );
            return false;
        }

        LogFile.getGlobalLogObj().debug( "ControlIniParser.parseStream:  Exiting method correctly." );
        return true;
    }
}
