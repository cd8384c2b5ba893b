package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class RuleSetParser is used to parse a stream of data describing
 * usage-levels, status-levels and RuleSets and to load the data into
 * the corresponding table objects.
 * <p>
 * The stream contains the mandatory sections "[Usages]", "[Statuses]"
 * and "[Criterias]", followed by any number of station sections (each
 * started by a bracketed station-template name):
 * <pre>
 * [Usages]
 *   internalUsageName
 *   {
 *     name = "..."
 *     value = integer
 *     color = "..."        (or:  symbol = "c")
 *     desc = "..."         (optional; "description" also accepted)
 *   }
 * [Statuses]
 *   internalStatusName
 *   {
 *     (same fields as for usage levels)
 *   }
 * [Criterias]
 *   baseName
 *   {
 *     helpString = "..."            (optional)
 *     archiveOverrideFlag = true    (optional)
 *     criteriaName
 *     {
 *       internalStatusName >= number
 *     }
 *   }
 * [stationName]
 *   internalUsageName
 *   {
 *     baseName.criteriaName
 *   }
 * </pre>
 * The status level named "Unknown" and the usage level named "Undefined",
 * if present, are entered as the unknown-status and undefined-usage tags.
 */
public class RuleSetParser extends CfgFileParser
{
  private static final String USAGES_STR = "[Usages]";
  private static final String STATUSES_STR = "[Statuses]";
  private static final String CRITERIAS_STR = "[Criterias]";

  private static final String NAME_STR = "name";
  private static final String VALUE_STR = "value";
  private static final String COLOR_STR = "color";
  private static final String SYMBOL_STR = "symbol";
  private static final String DESC1_STR = "desc";
  private static final String DESC2_STR = "description";

  private static final String HELP_STR = "helpString";
  private static final String ARCHV_OVRDFLG_STR = "archiveOverrideFlag";


  /**
   * These map internal names to level objects and are filled while the [Usages] and [Statuses]
   * sections are parsed. They are fields, not locals, so parseCriteria can look up status names.
   */
  final Hashtable usageNamesToObjs = new Hashtable();
  final Hashtable statusNamesToObjs = new Hashtable();

  /**
   * These hold the fields of the last parsed level tag. They are valid only after parseLevelTag
   * returns true and are overwritten by the next call.
   */
  private String lTagName;
  private int lTagValue;
  private int lTagColor;
  private String lTagDesc;

  /**
   * These hold the output of the latest parseCriteriaSet call, and parseStream reads them after
   * each block.
   */
  private String parsedHelpString = null;
  private boolean parsedArchiveOverrideFlag = false;


  /**
   * Creates an instance to use the specified configuration file reader.
   * @param rdr the configuration file reader, null otherwise.
   */
  public RuleSetParser(Reader rdr)
  {
    super(rdr);
  }

  /**
   * Parses a stream of data describing usage-levels, status-levels and
   * RuleSets (as described in the class comments) and loads the data
   * into the corresponding RuleSetTable objects.
   * @param destULevelTable the usage-level-table object to store the
   * parsed usage-level objects.
   * @param destSLevelTable the status-level-table object to store the
   * parsed status-level objects.
   * @param destRSetTable the ruleset-table object to store the parsed
   * ruleset objects.
   * @param destHelpStrTable the hashtable to store the parsed help strings.
   * @param logFileObj the LogFile object to send parser messages to, or
   * null to disable parser messages.
   * @return true if successful; false if an error occurred.
   */
  public boolean parseStream(UsageLevelTable destULevelTable,
                       StatusLevelTable destSLevelTable,
                       RuleSetTable destRSetTable,
                       Hashtable destHelpStrTable, LogFile logFileObj)
  {
    Vector strVec;
    UsageLevelTable uLevelTable;
    StatusLevelTable sLevelTable;
    RuleSetTable rSetTable;
    Hashtable helpStrTable;
    HashSet archvOvrdParamSet;
    LogFile log;
    // The tokenizer and all four destination objects are required. The LogFile may be null.
    if(inTokens == null || destULevelTable == null ||
                           destSLevelTable == null || destRSetTable == null ||
                           destHelpStrTable == null)
    {   //check for any parameter errors
      errorMessage = "Parameter error";
      return false;
    }
    // Everything is parsed into fresh tables, and the destination tables are filled only at the
    // very end. An early return on any error therefore leaves the previous data in place.
    uLevelTable = new UsageLevelTable();  //create temporary usage-level table
    sLevelTable = new StatusLevelTable(); //create temporary status-level table
    rSetTable = new RuleSetTable();  //create temporary ruleset table
    helpStrTable = new Hashtable();  //create temporary help-string table
    archvOvrdParamSet = new HashSet();
    // With no LogFile given, debug calls go to an instance whose null file name disables output,
    // so the code never needs a null check.
    log = (logFileObj != null) ? logFileObj :
                                 new LogFile(null,999,999);  //"null" disables output
    Hashtable criteriaNamesToObjs = new Hashtable();
    Hashtable stationInfoTable = new Hashtable();
    strVec = new Vector();
    strVec.add(USAGES_STR);
    strVec.add(STATUSES_STR);
    strVec.add(CRITERIAS_STR);
    try
    {
      int tType;
      tType = inTokens.nextToken();            //get first element
      while(tType != StreamTokenizer.TT_EOF)   //loop if not end of stream
      {
        if(tType == StreamTokenizer.TT_WORD)
        {    //element is a word
          String token;
          String nameString;
          int len;
          token = inTokens.getNonNullTokenString();
          // Section headers match case-insensitively. Station names and internal level names are
          // used as case-sensitive hash keys.
          if(token.equalsIgnoreCase(USAGES_STR))
          {             //section specifier found
            // strVec holds the mandatory sections not yet seen. A header that is no longer in it
            // has already appeared once.
            if(!strVec.contains(USAGES_STR))
            {   //entry was already found
              setDupSectionMsg(USAGES_STR);
              return false;
            }
            log.debug("RuleSetParse:  'Usages' section found");
            while(((tType=inTokens.nextToken()) == StreamTokenizer.TT_WORD) &&
                                ((len=(nameString=inTokens.getNonNullTokenString()).
                                    length()) > 0) &&     //get next 'word'
                                                nameString.charAt(0) != '[')
            {
              UsageLevelTag uLevel;
              log.debug("RuleSetParse:  internal usage level name = " +
                        nameString);
              if(!parseLevelTag(log))  //parse levelTag fields
                return false;
              else
              {   //none of the fields were null/missing
                uLevel = new UsageLevelTag(lTagName,lTagValue,lTagColor,lTagDesc);
                uLevelTable.add(uLevel);           //add usage-level to table
                usageNamesToObjs.put(nameString,uLevel);
              }
            }
            strVec.remove(USAGES_STR);        //found section; remove it
            // The inner loop stopped on a token that is not part of this section, usually the next
            // bracketed header. Continuing without reading a new token lets the outer loop handle
            // that header.
            continue;
          }

          if(token.equalsIgnoreCase(STATUSES_STR))
          {             //section specifier found
            if(!strVec.contains(STATUSES_STR))
            {   //entry was already found
              setDupSectionMsg(STATUSES_STR);
              return false;
            }
            log.debug("RuleSetParse:  'Statuses' section found");
            while(((tType=inTokens.nextToken()) == StreamTokenizer.TT_WORD) &&
                                ((len=(nameString=inTokens.getNonNullTokenString()).
                                                length()) > 0) &&
                                                nameString.charAt(0) != '[')
            {
              StatusLevelTag sLevel;
              log.debug("RuleSetParse:  internal status level name = " +
                        nameString);
              if(!parseLevelTag(log))  //parse levelTag fields
                return false;
              else
              {   //none of the fields were null/missing
                sLevel = new StatusLevelTag(lTagName,lTagValue,lTagColor,lTagDesc);
                sLevelTable.add(sLevel);           //add status-level to table
                statusNamesToObjs.put(nameString,sLevel);
              }
            }
            strVec.remove(STATUSES_STR);        //found section; remove it
            continue;
          }

          if(token.equalsIgnoreCase(CRITERIAS_STR))
          {             //section specifier found
            if(!strVec.contains(CRITERIAS_STR))
            {   //entry was already found
              setDupSectionMsg(CRITERIAS_STR);
              return false;
            }
            log.debug("RuleSetParse:  'Criterias' section found");
            while(((tType=inTokens.nextToken()) == StreamTokenizer.TT_WORD) &&
                             ((len=(nameString=inTokens.getNonNullTokenString()).
                                                length()) > 0) &&
                                                nameString.charAt(0) != '[')
            {

              // parseCriteriaSet only assigns these fields when the block contains them. Without
              // this reset, one block's help string would trip the duplicate check in the next
              // block, and its flag would carry over.
              parsedHelpString = null;  //initialize help-string vars
              parsedArchiveOverrideFlag = false;    //initialize flag var

              // Status names in a criteria block are looked up in statusNamesToObjs, so [Statuses]
              // must come before [Criterias] in the stream.
              if(!parseCriteriaSet(nameString,criteriaNamesToObjs,log))
                return false;      //parse Criteria fields
              else
              {        //parse was OK; check if help-string specified
                if(parsedHelpString != null && parsedHelpString.length() > 0)
                {
                  // A base name seen again in another block with its own help string is rejected
                  // rather than overwriting the first one.
                  if(helpStrTable.containsKey(nameString))
                  {      //if help-string already found then
                    setDupHelpStrMsg(nameString);      //show error message
                    return false;
                  }

                  helpStrTable.put(nameString, parsedHelpString);
                  log.debug("RuleSetParse:  "+nameString+' '+HELP_STR+
                                                  " = \"" + parsedHelpString + '"');
                }
                if(parsedArchiveOverrideFlag)
                {
                  archvOvrdParamSet.add(nameString);
                  log.debug("RuleSetParse:  "+nameString+' '+ARCHV_OVRDFLG_STR+
                                              " = \"" + parsedArchiveOverrideFlag + '"');
                }
              }
            }
            strVec.remove(CRITERIAS_STR);       //found section; remove it
            continue;
          }

          //section type was not found: check for station name section start
          if((len=token.length()) > 2 && token.charAt(0) == '[' &&
                                                 token.charAt(len-1) == ']')
          {    //section name bracket format found
            Vector tokenVec;
            log.debug("RuleSetParse:  Station '" + token + "' section found");
            nameString = UtilFns.stripBrackets(token);
            // Station names are checked for duplicates at load time, before any resolution is
            // done.
            if(stationInfoTable.containsKey(nameString))
            {       //name was already found; show error message
              errorMessage = "Duplicate instance of station-template-name (\"" +
                        nameString+"\") on line "+inTokens.lineno();
              return false;
            }
            tokenVec = new Vector();
              //load raw station info for later resolution:
            if(!loadStationInfo(tokenVec))
              return false;           //if error then return false
            stationInfoTable.put(nameString,tokenVec);
            // loadStationInfo returns when it reaches the next word starting with '[' or the end
            // of the stream. That token is still the tokenizer's current one, so the outer loop
            // picks it up as the next header (or ends).
            tType = inTokens.ttype;
            continue;
          }

          //section type was not found; show error message
          errorMessage = "Illegal string (\"" + token + "\") on line " +
                                                        inTokens.lineno();
          return false;
        }

        //next element was not a word; show error message
        setIllegalCharMsg(tType);
        return false;
      }

      if(tType != StreamTokenizer.TT_EOF)
      {           //end of stream was not found
        setIllegalCharMsg(tType);
        return false;
      }

      // Whatever is left in strVec names the mandatory sections that never appeared.
      if(strVec.size() > 0)
      {           //some mandatory section(s) were not found
        errorMessage = "Mandatory section(s) not found at line "+inTokens.lineno()+
                                  ":  "+UtilFns.stripBrackets(strVec.toString());
        return false;
      }

      StatusLevelTag sLevel;
      // These tags are entered globally at this point, before the station definitions are
      // resolved. They stay set even if a later step returns false.
      if((sLevel = sLevelTable.get("Unknown")) != null)
      {        //status-level object exists for unknown status
        StatusLevelTag.setUnknownStatusTag(sLevel);    //enter it
      }

      UsageLevelTag uLevel;
      if((uLevel = uLevelTable.get("Undefined")) != null)
      {        //usage-level object exists for undefined usage
        UsageLevelTag.setUndefinedUsageTag(uLevel);    //enter it
      }

          //resolve station definitions now that all UsageLevels, StatusLevels
          //and Criteria are defined
      Enumeration stationNameEnum;
      Object obj;
      String stationName;

      stationNameEnum = stationInfoTable.keys();    //get key enum
      while(stationNameEnum.hasMoreElements())
      {   //for each station info key
        if((obj=stationNameEnum.nextElement()) instanceof String)
        {   //key found in hash table OK
          stationName = (String)obj;
          log.debug("RuleSetParse:  station = \"" + stationName + "\"");

          if((obj=stationInfoTable.get(stationName)) instanceof Vector)
          {
            if(rSetTable.containsKey(stationName))
            {       //table already has this station name; show error message
              errorMessage = "Duplicate instance of station-template-name (\"" +
                                                          stationName + "\")";
              return false;
            }

            Vector tokenVec;
            Enumeration tokenInfoEnum;
            TokenInfo tInfo;
            String intUsageName;
            Criteria critObj;
            RuleSet ruleSetObj;
            ruleSetObj = new RuleSet(stationName);
            // Every RuleSet built in this call is given the same set of base names whose
            // archiveOverrideFlag was true.
            if(archvOvrdParamSet.size() > 0)    //if any parameters then
            {
              ruleSetObj.enterParamArchiveOverrideList(archvOvrdParamSet);
            }

            tokenVec = (Vector)obj;
            tokenInfoEnum = tokenVec.elements();  //get token-info enumeration
            while(tokenInfoEnum.hasMoreElements())
            {  //for each token-info entry
              if((obj=tokenInfoEnum.nextElement()) instanceof TokenInfo)
              {      //token-info entry found OK
                tInfo = (TokenInfo)obj;
                intUsageName = tInfo.tokenString;
                if(!((obj=usageNamesToObjs.get(intUsageName)) instanceof UsageLevelTag))
                {      //usage name in table not found
                  errorMessage = "Unmatched usage level specifier (\"" + intUsageName +
                                       "\") on line " + tInfo.lineNumber;
                  return false;
                }
                uLevel = (UsageLevelTag)obj;
                log.debug("RuleSetParse:  usage = \"" + uLevel.getName() + "\"");
                // The first token after an internal usage name must be '{'. Entries are then read
                // until the matching '}', and the loop goes back for the next usage name.
                boolean subFlag = true;    //true if first character of loop
                while(tokenInfoEnum.hasMoreElements())
                {    //loop for all enum items
                  if((obj=tokenInfoEnum.nextElement()) instanceof TokenInfo)
                  {  //token-info entry found OK
                    tInfo = (TokenInfo)obj;
                    if(subFlag)
                    {    //this is first time through loop
                      subFlag = false;
                      if(tInfo.tokenString.length() != 1 ||
                                     tInfo.tokenString.charAt(0) != '{')
                      {   //open bracket was not found
                        errorMessage = "Open bracket ('{') not found on line " +
                                                                  tInfo.lineNumber;
                        return false;
                      }
                      continue;
                    }
                    if(tInfo.tokenString.length() == 1 &&
                                    tInfo.tokenString.charAt(0) == '}')
                      break;    //close-bracket token found
                              //name should be in criteria names table
                    if(!((obj=criteriaNamesToObjs.get(tInfo.tokenString)) instanceof Criteria))
                    {   //name in table not found; add next element of enum
                      if(tokenInfoEnum.hasMoreElements() &&
                          (obj=tokenInfoEnum.nextElement()) instanceof TokenInfo)
                      {      //next token found OK
                        tInfo.tokenString += ((TokenInfo)obj).tokenString;
                        obj=criteriaNamesToObjs.get(tInfo.tokenString);
                      }
                      if(!(obj instanceof Criteria))
                      {    //combined name in table not found
                        errorMessage = "Unmatched 'internal' criteria name (\"" +
                                             tInfo.tokenString + "\") on line " +
                                                                tInfo.lineNumber;
                        return false;
                      }
                    }
                    critObj = (Criteria)obj;    //save criteria object

                          //parameter name is the part of the criteria
                          //name before the last '.'
                    int len;
                    // Criteria keys are always "baseName.criteriaName", so the parameter is the
                    // text before the last '.'. For example, "Latency.High" gives "Latency", and
                    // "X.a.b" gives "X.a". With no '.', or only a leading one, the whole string is
                    // used.
                    String nameString = ((len=tInfo.tokenString.lastIndexOf('.'))>0)?
                                      tInfo.tokenString.substring(0,len):tInfo.tokenString;

                    log.debug("RuleSetParse:  ruleSetObj.add(\""+nameString+"\",\""+
                                                             uLevel.getName()+"\",["+
                                                         tInfo.tokenString+"])");
                    // One parameter may have only one criteria per usage level within a station. A
                    // second entry for the same pair makes add return false.
                    if(!ruleSetObj.add(nameString,uLevel,critObj))
                    {  //duplicate entry for parameter name
                      errorMessage = "Duplicate entry for \"" + intUsageName +
                                         "\" usage of \"" + nameString +
                                         "\" parameter on line " + tInfo.lineNumber;
                      return false;
                    }
                  }
                }
              }
            }

            if(!rSetTable.add(stationName,ruleSetObj))
            {   //table already has this station name; show error message
              errorMessage = "Duplicate instance of station-template-name (\"" +
                                                          stationName + "\")";
              return false;
            }
          }
        }
      }
    }
    catch(IOException ex)
    {       //error reading data from stream
      errorMessage = "I/O error detected:  " + ex;
      return false;
    }

    // The four destination tables are replaced together only after the whole stream parsed without
    // error, so a failed parse leaves them untouched. The locks are always taken in this fixed
    // order: usage, status, ruleset, then the help-string table.
    synchronized(destULevelTable.getTableSyncObj())
    {
      synchronized(destSLevelTable.getTableSyncObj())
      {
        synchronized(destRSetTable.getThreadSyncObj())
        {
          synchronized(destHelpStrTable)
          {
            destULevelTable.replaceTableData(uLevelTable);
            destSLevelTable.replaceTableData(sLevelTable);
            destRSetTable.replaceTableData(rSetTable);
            // The help-string table is cleared before the copy, so entries from an earlier parse
            // do not survive.
            destHelpStrTable.clear();
            destHelpStrTable.putAll(helpStrTable);
          }
        }
      }
    }

    return true;
  }

  /**
   * Parses a stream of data describing usage-levels, status-levels and
   * RuleSets (as described in the class comments) and loads the data
   * into the corresponding RuleSetTable objects.
   * @param destULevelTable the usage-level-table object to store the
   * parsed usage-level objects.
   * @param destSLevelTable the status-level-table object to store the
   * parsed status-level objects.
   * @param destRSetTable the ruleset-table object to store the parsed
   * ruleset objects.
   * @param destHelpStrTable the hashtable to store the parsed help strings.
   * @return true if successful; false if an error occurred.
   */
  public boolean parseStream(UsageLevelTable destULevelTable,
                       StatusLevelTable destSLevelTable,
                       RuleSetTable destRSetTable,
                       Hashtable destHelpStrTable)
  {
    return parseStream(destULevelTable,destSLevelTable,destRSetTable,
                                                        destHelpStrTable,null);
  }

  /**
   * Parses one "{ field = value ... }" block into the lTag fields. "name" and "value" are
   * mandatory, and exactly one of "color" or "symbol" is required. "desc" and "description" count
   * as the same field, and a second one of either is a duplicate. Any error sets errorMessage and
   * returns false.
   */
  private boolean parseLevelTag(LogFile log) throws IOException
  {
    int tType;
    String leftString,str;
    Vector strVec;
    Number num;
    Integer integerObj;
    // The fields are cleared first because they are shared across calls. A missing desc must stay
    // null here, not keep the previous tag's text.
    lTagDesc = null;     //clear all of the parsed fields
    lTagName = null;
    lTagColor = 0;
    lTagValue = 0;
    boolean clrEnteredFlag = false;
    if((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {        //next element was found
      if(tType == '{')
      {      //open-bracket element found
        strVec = new Vector();
        strVec.add(NAME_STR);
        strVec.add(VALUE_STR);
        while((tType=inTokens.nextToken()) == StreamTokenizer.TT_WORD)
        {      //loop while 'word' elements found on lines
          leftString = inTokens.getNonNullTokenString();
          if(leftString.equalsIgnoreCase(NAME_STR))
          {    //'name' field found
            if(!strVec.contains(NAME_STR))
            {      //error; 'name' was already found
              setDupFieldMsg(NAME_STR);
              return false;
            }
                    //get element as string (and gobble '=' if present)
            if((lTagName=parseEqualsString()) == null)
              return false;                      //show error message & return false

            strVec.remove(NAME_STR);   //found; remove from check list
            log.debug("RuleSetParse:  levelTag name = "+lTagName);
          }
          else
          if(leftString.equalsIgnoreCase(VALUE_STR))
          {    //'value' field found
            if(!strVec.contains(VALUE_STR))
            {      //error; 'value' was already found
              setDupFieldMsg(VALUE_STR);
              return false;
            }
                    //get element as number (and gobble '=' if present)
            if((num=parseEqualsNumber()) == null)
              return false;                      //show error message & return false

            // Only whole numbers are accepted for "value". For example, "value = 1.5" is rejected
            // with a type message.
            if(!(num instanceof Integer))
            {        //element wrong type; show error msg
              // The Integer Class object is loaded lazily and cached in integerClass for later
              // messages.
              setFieldTypeMsg(num.getClass(),(integerClass == null) ?
                   (integerClass = classForName("java.lang.Integer")) : integerClass);
              return false;                          //return with error
            }
            lTagValue = ((Integer)num).intValue(); //get value of field
            strVec.remove(VALUE_STR);   //found; remove from check list
            log.debug("RuleSetParse:  levelTag value = "+lTagValue);
          }
          else
          if(leftString.equalsIgnoreCase(COLOR_STR))
          {       //'color' field found
            // Color and symbol share one flag, so giving both, or either one twice, is rejected.
            if(clrEnteredFlag)
            {                     //color or symbol was already found; show error message
              errorMessage = "Previous \"" + COLOR_STR + "\" or \"" + SYMBOL_STR +
                                             "\" entry before \"" + leftString +
                                             "\" entry at line " + inTokens.lineno();
              return false;
            }
                        //get element as string
            if((str=parseEqualsString()) == null)
              return false;
                        //convert string to color value
            if((integerObj=UtilFns.stringToColorRGB(str,true)) == null)
            {      //bad color string found; show error message
              errorMessage = "Illegal color specifier (\"" + str + "\") on line " +
                                                                inTokens.lineno();
              return false;
            }
            lTagColor = integerObj.intValue();      //get value of field
            clrEnteredFlag = true;
            log.debug("RuleSetParse:  color = "+str+" / "+new Color(lTagColor)+
                    " / "+UtilFns.colorRGBToString(lTagColor)+" / "+lTagColor);
          }
          else
          if(leftString.equalsIgnoreCase(SYMBOL_STR))
          {  //'symbol' field found
            if(clrEnteredFlag)
            {                     //color or symbol was already found; show error message
              errorMessage = "Previous \"" + COLOR_STR + "\" or \"" + SYMBOL_STR +
                                             "\" entry before \"" + leftString +
                                             "\" entry at line " + inTokens.lineno();
              return false;
            }
                        //get element as string
            if((str=parseEqualsString()) == null)
              return false;
            if(str.length() != 1)
            {                           //symbol string is wrong length; show error message
              errorMessage = "Illegal symbol specifier (\"" + str + "\") on line " +
                                                                inTokens.lineno();
              return false;
            }
            // A symbol shares the colour slot and is stored as its character code. For example,
            // symbol "R" is stored as 82.
            lTagColor = (int)str.charAt(0);   //get value of field
            clrEnteredFlag = true;
            log.debug("RuleSetParse:  symbol = "+str+" / "+lTagColor);
          }
          else
          if(leftString.equalsIgnoreCase(DESC1_STR) ||
                            leftString.equalsIgnoreCase(DESC2_STR))
          {    //'desc' or 'description' field found
            if(lTagDesc != null)
            {           //desc string was already found: show error
              setDupFieldMsg(leftString);
              return false;
            }
                    //get element as string (and gobble '=' if present)
            if((lTagDesc=parseEqualsString()) == null)
              return false;                             //show err msg & return false

            log.debug("RuleSetParse:  description = "+lTagDesc);
          }
          else
          {       //no valid fields were found: show error msg
            errorMessage = "Illegal level-tag field name (\"" + leftString +
                               "\") on line " + inTokens.lineno();
            return false;
          }
        }
        if(tType != '}')
        {      //close-bracket element not found (eof instead?)
          if(tType == StreamTokenizer.TT_EOF)
          {    //element is end-of-stream token
            setUnexpectedEOFMsg();
            return false;
          }
          setNoCloseBracketMsg();
          return false;
        }

        if(strVec.size() > 0)
        {      //some mandatory field(s) were not found
          errorMessage = "Mandatory level-tag field(s) not found at line " +
                                                  inTokens.lineno()+":  " +
                                                  UtilFns.stripBrackets(strVec.toString());
          return false;
        }

        if(!clrEnteredFlag)
        {   //no "color" or "symbol" field found
          errorMessage = "No \"" + COLOR_STR + "\" or \"" + SYMBOL_STR +
                                         "\" fields found in level-tag fields at line " +
                                         inTokens.lineno();
          return false;
        }

        return true;   // level tag parsed OK; return true
      }

      //open-bracket element not found; show error message
      setNoOpenBracketMsg();
      return false;
    }

    //next element was not found; show error message
    setUnexpectedEOFMsg();
    return false;
  }

  /**
   * Parses one "baseName { ... }" block. Each criteria is entered into critTable under
   * "baseName.criteriaName". The words helpString and archiveOverrideFlag, in any case, are
   * reserved and cannot be used as criteria names.
   */
  private boolean parseCriteriaSet(String baseName,Hashtable critTable,LogFile log) throws IOException
  {
    int tType;
    String leftString;
    if(baseName == null || critTable == null)
    {   //check for any parameter errors
      errorMessage = "Parameter error";
      return false;
    }
    if((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {        //next element was found
      if(tType == '{')
      {      //open-bracket element found
        String cName;
        while((tType=inTokens.nextToken()) == StreamTokenizer.TT_WORD)
        {      //loop while 'word' elements found on lines
          cName = inTokens.getNonNullTokenString();
          if(cName.equalsIgnoreCase(HELP_STR))
          {
            if(parsedHelpString != null)
            {        //help-string was already found: show error
              setDupHelpStrMsg(baseName);
              return false;
            }
            if((parsedHelpString=parseEqualsString()) == null)
              return false;     //show err msg & return false
          }
          else
          if(cName.equalsIgnoreCase(ARCHV_OVRDFLG_STR))
          {
            // Only "true" or "false", in any case, is accepted. A repeated archiveOverrideFlag
            // entry is allowed and the last one wins.
            if((leftString=parseEqualsString()) == null)
              return false;                             //show err msg & return false
            if(leftString.equalsIgnoreCase(Boolean.TRUE.toString()))
              parsedArchiveOverrideFlag = true;
            else
            if(leftString.equalsIgnoreCase(Boolean.FALSE.toString()))
              parsedArchiveOverrideFlag = false;
            else
            {
              errorMessage = "Bad " + baseName + " \"" + ARCHV_OVRDFLG_STR +
                                "\" value (\"" + leftString + "\") found at line " +
                                                       inTokens.lineno();
              return false;
            }
          }
          else
          {
            Criteria critObj;
            cName = baseName + "." + cName;
            // critTable spans all base blocks. Because of the prefix, the same criteria name may
            // appear under different base names.
            if(critTable.containsKey(cName))
            {       //entry is a duplicate; show error message
              errorMessage = "Duplicate criteria name (\"" + cName + "\") at line " +
                                                          inTokens.lineno();
              return false;
            }
            critObj = new Criteria();
            if(!parseCriteria(critObj))//set key/value pairs for criteria name
              return false;
            critTable.put(cName, critObj);
            log.debug("RuleSetParse:  Criteria "+cName+" = "+UtilFns.newline+critObj);
          }
        }
                    //check for close-bracket element:
        if(tType != '}')
        {  //close-bracket element not found (eof instead?)
          if(tType == StreamTokenizer.TT_EOF)
          {    //element is end-of-stream token
            setUnexpectedEOFMsg();
            return false;
          }
          setNoCloseBracketMsg();
          return false;
        }

                    //entry OK; return true
        return true;
      }
              //open-bracket element not found; show error message
      setNoOpenBracketMsg();
      return false;
    }
          //next element was not found; show error message
    setUnexpectedEOFMsg();
    return false;
  }

  /**
   * Parses "{ statusName >= number ... }". Every status name must already be defined in
   * [Statuses]. An empty block is accepted.
   */
  private boolean parseCriteria(Criteria critObj) throws IOException
  {
    int tType;
    String leftString;
    Object obj;
    Number num;
    if((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {        //next element was found
      if(tType != '{')
      {    //open-bracket element not found
        setNoOpenBracketMsg();
        return false;
      }
      while((tType=inTokens.nextToken()) == StreamTokenizer.TT_WORD)
      {      //for each 'word' element
        leftString = inTokens.getNonNullTokenString();
        if(!((obj=statusNamesToObjs.get(leftString)) instanceof StatusLevelTag))
        {      //name in table not found; show error message
          errorMessage = "Unmatched status level specifier (\"" + leftString +
                                  "\") on line " + inTokens.lineno();
          return false;
        }
                //get element as number
        if((num=parseComparisonEntry()) == null)
        {          //numeric field error occurred
          return false;                       //show error message & return false
        }
        // Criteria.add returns false when it rejects the number, and the message below reports
        // that as too small or of the wrong data type.
        if(!critObj.add((StatusLevelTag)obj,num))
        {  //couldn't add name to table
          errorMessage = "Numeric value (" + num + ") too small or " +
                        "wrong data type at line " + inTokens.lineno();
          return false;
        }
      }
                //check for close-bracket element:
      if(tType != '}')
      {      //close-bracket element not found (eof instead?)
        if(tType == StreamTokenizer.TT_EOF)
        {    //element is end-of-stream token
          setUnexpectedEOFMsg();
          return false;
        }
        setNoCloseBracketMsg();
        return false;
      }
    }
    else
    {                        //next element was not found; show error message
      setUnexpectedEOFMsg();
      return false;
    }
    return true;
  }

  /**
   * Collects the raw tokens of one station section, each with its line number, so that errors
   * found during later resolution can still report the source line. Words and single printable
   * ASCII characters are kept, and any other token type is rejected. It returns true both at end
   * of stream and at the next word of length three or more that starts with '['.
   */
  private boolean loadStationInfo(Vector tokenVec) throws IOException
  {
    int tType;
    String str;
    while((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {        //loop until end of stream reached
      if(tType == StreamTokenizer.TT_WORD)
      {    //next element is a word
        str = inTokens.getNonNullTokenString();
        int len;
        // Only the opening '[' is checked here, so a station-section word that starts with '['
        // ends the section.
        if(!(((len=str.length()) > 2) && str.charAt(0) == '['))
        {  //word is not a station start
          tokenVec.add(new TokenInfo(str,inTokens.lineno()));        //add this element to vec
        }
        else
        {  // this is a station start
          return true;
        }
      }
      else
      {               // element is not a word; check if printable
        if(tType >= ' ' && tType < 127)
        {                       // it is printable
          str = new String(new char[] { (char)tType });
          tokenVec.add(new TokenInfo(str,inTokens.lineno()));        //add element string to vec
        }
        else
        {
          errorMessage = "Illegal character (code=" + tType + ") at line " +
                                                                inTokens.lineno();
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Reads ">=" as two separate tokens, '>' then '=', followed by a word parsed as a number. It
   * returns null after setting errorMessage. End of stream at any of the three steps ends up in
   * the unexpected-EOF message.
   */
  private Number parseComparisonEntry() throws IOException
  {
    int tType;
    Number num;
    //check for ">="
    if((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {
      if(tType != '>')
      {  //no '>' found
        setBadCompEntMsg(tType);
        return null;
      }
      if((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
      {
        if(tType != '=')
        {      //no '=' found
          setBadCompEntMsg(tType);
          return null;
        }
        if((tType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
        {
          if(tType == StreamTokenizer.TT_WORD)
          {    //string found
            // parseNumber may return any Number subtype, and whether that type is acceptable is
            // left to Criteria.add.
            if((num=UtilFns.parseNumber(inTokens.getNonNullTokenString())) == null)
            {  //bad number found; show error msg
              errorMessage = "Illegal numeric value (\"" +
                                 inTokens.getNonNullTokenString() +
                                 "\") on line " + inTokens.lineno();
              return null;
            }
            return num;
          }
          else
          {    //string not found; show error message
            setIllegalCharMsg(tType);
            return null;
          }
        }
      }
    }
    //EOF found; show error msg
    setUnexpectedEOFMsg();
    return null;
  }

  private void setFieldTypeMsg(Class badClass,Class expectedClass)
  {
    errorMessage = "Bad data type for numeric field; "+
            UtilFns.shortClassString(badClass) + " found, "+
            UtilFns.shortClassString(expectedClass) + " expected at line "+
            inTokens.lineno();
  }

  private void setDupSectionMsg(String secName)
  {
    errorMessage = "Duplicate instance of section \"" + secName +
                        "\" at line " + inTokens.lineno();
  }

  private void setBadCompEntMsg(int tType)
  {
    setIllegalCharMsg(tType);
    errorMessage += " ('>=' expected)";
  }

  private void setDupHelpStrMsg(String name)
  {
    errorMessage = "Duplicate "+name+" \"" + HELP_STR +
                        "\" entry found at line " + inTokens.lineno();
  }

  /**
   * Keeps each token's line number so that errors found after the whole stream has been read can
   * still point to the source line.
   */
  private static class TokenInfo //used only to store a string, line number combo
  {
    public String tokenString;
    public int lineNumber;
    public TokenInfo( String str, int val )
    {
      tokenString = str;
      lineNumber = val;
    }
  }

  static Class integerClass = null;    //"Class" object for integers

  /**
   * Returns the last error message that occurred.
   * @return The last error message.
   */
  public String getErrorMessage()
  {
    // A null errorMessage means no error has been recorded yet.
    return (errorMessage != null) ? errorMessage : "No error";
  }

  /**
   * Load and return the class object for the given class name.
   * @param className the class name to load.
   * @return a Class object for the given class.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex)
    {
      // The checked exception is turned into an Error, so callers need no handler. This is used
      // only for core class names.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
