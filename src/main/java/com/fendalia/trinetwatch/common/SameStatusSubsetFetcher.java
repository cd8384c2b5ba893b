package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.ErrorMessageMgr;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class SameStatusSubsetFetcher provides a mechanism for fetching
 * "same-status subset" criteria from the GUI-services-server for
 * a specified list of status levels.
 */
public class SameStatusSubsetFetcher extends ErrorMessageMgr
{
  /** GUI-services-server object. */
  protected final GUIServices gServicesObj;
  /** Time value used when fetching "same-status subset" criteria. */
  protected long sameStatusSubsetsTime = 0;
  /** List of selected status-level objects. */
  protected Vector sameStatusLevelsVec = null;
  /** Last "same-status subset" criteria fetched; null if none. */
  protected Vector lastFetchSameStatusVec = null;

  /**
   * Creates a same-status-subset-criteria fetcher object.
   * @param gServices reference to the GUI-services-server object.
   * @throws NullPointerException if the given parameter is null.
   */
  public SameStatusSubsetFetcher(GUIServices gServices)
  {
    if(gServices == null)
      throw new NullPointerException("Null parameter");
    gServicesObj = gServices;
  }

  /**
   * Sets the time value to be used when fetching "same-status" properties.
   * @param timeVal time value used when fetching "same-status" properties.
   */
  public void setSameStatusSubsetsTime(long timeVal)
  {
    sameStatusSubsetsTime = timeVal;
  }

  /**
   * Sets the status levels that are to be used when fetching "same-status
   * subset" criteria.
   * @param levelsStr list of status-level names separated by commas.
   * @param sLevelTable status-level table, or null if none yet available.
   * @return true if successful; false if an error occurred.
   */
  public boolean setSameStatusLevels(String levelsStr,StatusLevelTable sLevelTable)
  {
    // A null or empty list clears the selection and counts as success, not as an error.
    if(levelsStr != null && levelsStr.length() > 0)
    {     //level string not null/empty
      final Vector namesVec;
      // A null result from the parser is treated as a malformed list.
      if((namesVec=UtilFns.quotedStringsToVector(levelsStr,',',false)) != null)
      {    //level string successfully parsed into vector of strings
        if(sLevelTable != null)
        {          //status table available
          String str;
          final Vector sLevelsVec = new Vector();     //new level vector
          Object obj;
          StatusLevelTag sLevelObj;
          for(Enumeration e=namesVec.elements();e.hasMoreElements();)
          {     //for each string in parsed vector
            if((obj=e.nextElement()) instanceof String)
            {
              // One unknown name rejects the whole list: the selection becomes null and false is
              // returned, with the error message recording the bad name.
              if(!sLevelTable.containsKey(str = (String)obj))
              {    //specified level not found in table
                setErrorMessageString(
                                  "Invalid item (\"" + str + "\") in list");
                sameStatusLevelsVec = null;    //clear selection
                return false;
              }
              // Duplicate names collapse by StatusLevelTag equality, keeping first-seen order.
              if(!sLevelsVec.contains(sLevelObj=sLevelTable.get(str)))    //build vector of levels
                sLevelsVec.add(sLevelObj);    //add new level to vector
            }
          }
                      //set to null if empty vector
          sameStatusLevelsVec = (sLevelsVec.size() > 0) ? sLevelsVec : null;
          return true;
        }
        // This is reached only when the parse succeeded but no table was given.
        setErrorMessageString("No status-level table available");
      }
      else
        setErrorMessageString("Invalid list format");
      return false;
    }
    sameStatusLevelsVec = null;
    return true;     //if no list then successful
  }

  /**
   * Sets the status levels that are to be used when fetching "same-status
   * subset" criteria.  The passed-in status-levels vector is used directly
   * (it is not cloned).
   * @param sLevelsVec vector of 'StatusLevelTag' objects.
   */
  public void setSameStatusLevels(Vector sLevelsVec)
  {         //set to null if invalid or empty
    // An empty vector is stored as null, so the null checks elsewhere cover both cases.
    sameStatusLevelsVec = (sLevelsVec != null && sLevelsVec.size() > 0) ?
                                                                          sLevelsVec : null;
  }

  /**
   * Returns a flag indicating whether the vector of status levels is empty
   * (or set to null).
   * @return true if an empty vector; false if non-empty.
   */
  public boolean isSameStatusLevelsVecEmpty()
  {
    return (sameStatusLevelsVec == null || sameStatusLevelsVec.size() <= 0);
  }

  /**
   * Fetches "same-status" criteria from the server using the status
   * levels specified by the given vector.
   * @param statusLevelsVec vector containing selected 'StatusLevelTag'
   * objects.
   * @return a vector of 'SubsetSpecifierBlk' objects, or null if an error
   * occurred.
   */
  public Vector fetchSameStatusSubsets(Vector statusLevelsVec)
  {
    if(statusLevelsVec == null)
    {     //null handle received
      setErrorMessageString(
                   "'fetchSameStatusSubsets' error:  null handle");
      return null;
    }
    long recvTimeVal,tVal;
    String recvStr,nameStr,str,valueStr;
    int sPos,ePos,recvStrLen;
    int compCode;
    Object obj;
    SubsetSpecifierBlk specBlk;
    StatusLevelTag sLevelObj;
         //initialize return-vector clear received-time variable:
    final Vector retVec = new Vector();
    // If no element is a StatusLevelTag, this 0 is what gets saved as the time for the next fetch.
    recvTimeVal = 0;
                                      //for each requested status level:
    for(Enumeration levelsEnum=statusLevelsVec.elements();
        levelsEnum.hasMoreElements();)
    {
      if((obj=levelsEnum.nextElement()) instanceof StatusLevelTag)
      {   //object is status-level object
        sLevelObj = (StatusLevelTag)obj;
        try
        {              //fetch "same-status subset" criteria from server:
          // The long time is cast to int for the server call; values above Integer.MAX_VALUE wrap.
          recvStr = gServicesObj.getSameStatusSubsets(
                          (int)sameStatusSubsetsTime,sLevelObj.getName());
        }
        catch(Exception ex)
        {     //error fetching update
          // Every error return leaves sameStatusSubsetsTime unchanged and discards the partial
          // results, so a later call asks again from the same time.
          setErrorMessageString(
                      "'fetchSameStatusSubsets' error:  Unable to fetch " +
                                                    "stations update:  " + ex);
          return null;
        }
        if(recvStr == null)
        {     //null handle received
          setErrorMessageString(
                     "'fetchSameStatusSubsets' error:  Received null string");
          return null;
        }
        if((recvStrLen=recvStr.length()) < 1)
        {     //empty string received
          setErrorMessageString(
                    "'fetchSameStatusSubsets' error:  Received empty string");
          return null;
        }
        // The reply is "time;name,code,value;name,code,value...". For "1000;a,1,x;b,2,y" the time
        // is 1000 and the triplets are (a,1,x) and (b,2,y).
        if((ePos=recvStr.indexOf(';')) < 0)        //find next ';' char
          ePos = recvStrLen;
        try
        {
          tVal = Long.parseLong(recvStr.substring(0,ePos));
        }
        catch (NumberFormatException ex)
        {     //error parsing value to long
          setErrorMessageString(
                    "'fetchSameStatusSubsets' error:  Bad time value");
          return null;
        }
        // The time from the first level's reply is kept; times in later replies are parsed only to
        // check that they are valid.
        if(recvTimeVal <= 0)                     //if first found value
          recvTimeVal = tVal;        //set as received-time value
        // Each pass reads one triplet. In the example, sPos goes 5, 11, then 17, which is past
        // length 16 and stops the loop.
        while((sPos=ePos+1) < recvStrLen)
        {            //not end of string; get next name string
          // A result at or before sPos means either no comma or an empty name field.
          if((ePos=UtilFns.findCharPos(recvStr,',',sPos)) <= sPos ||
             (nameStr=UtilFns.removeQuoteChars(recvStr.substring(sPos,
                                                      ePos),true)).length() <= 0)
          {   //end-of-name position not found or name is empty
            setErrorMessageString(
                    "'fetchSameStatusSubsets' error:  Property name not found");
            return null;
          }
          // The code field also needs a following comma, so a triplet that stops after its code
          // fails here.
          if((sPos=ePos+1) >= recvStrLen
             || (ePos=UtilFns.findCharPos(recvStr,',',sPos)) <= sPos
             || (str=UtilFns.removeQuoteChars(recvStr.substring(sPos,
                                           ePos),true)).length() <= 0)
          {   //end-of-code position not found or code string is empty
            setErrorMessageString("'fetchSameStatusSubsets' error:  " +
                                      "Comparison code value not found");
            return null;
          }
          try
          {             //convert props code value string to integer
            compCode = Integer.parseInt(str);
          }
          catch (NumberFormatException ex)
          {        //error converting value to integer
            setErrorMessageString("'fetchSameStatusSubsets' error:  " +
                                            "Bad comparison code value");
            return null;
          }
          // The value runs to the next ';' or, for the last triplet, to the end of the string.
          if((sPos=ePos+1) >= recvStrLen
                      || (ePos=UtilFns.findCharPos(recvStr,';',sPos)) < 0)
            ePos = recvStrLen;             //no ';' found; use rest of string
          if(ePos <= sPos ||
                (valueStr=UtilFns.removeQuoteChars(recvStr.substring(
                                                      sPos,ePos),true)).length() <= 0)
          {   //end-of-value position not found or value string is empty
            setErrorMessageString(
                     "'fetchSameStatusSubsets' error:  Property value not found");
            return null;
          }
          specBlk = new SubsetSpecifierBlk(nameStr,compCode,valueStr,
                                                                                   sLevelObj);
          // contains uses SubsetSpecifierBlk.equals. Since the level here is never null, the same
          // triplet under a different level is kept as a separate entry.
          if(!retVec.contains(specBlk))          //if not a duplicate
            retVec.add(specBlk);            //add subset specifier to vector
        }
      }
    }
                   //save received time for next time
    sameStatusSubsetsTime = recvTimeVal;
    return retVec;    //return vector of subset specifiers
  }

  /**
   * Fetches "same-status" criteria from the server using the status
   * levels specified by the 'sameStatusLevelsVec' vector.
   * @return a vector of 'SubsetSpecifierBlk' objects, or null if an error
   * occurred.
   */
  public Vector fetchSameStatusSubsets()
  {
    try
    {                   //check if vector is empty:
      // A null selection yields an empty vector rather than null, so null still means only an
      // error.
      if(sameStatusLevelsVec == null)
        return new Vector();  //return empty vector
                   //fetch "same-status" subset data from server:
      return fetchSameStatusSubsets(sameStatusLevelsVec);
    }
    catch(Exception ex)
    {     //some kind of exception error occurred
      // Clearing the baseline makes the next filtered fetch return everything, as on a first
      // fetch.
      lastFetchSameStatusVec = null;     //set to null to signal error
      setErrorMessageString("Exception error in 'fetchSameStatusSubsets()':  " +
                                                                                          ex);
      return null;
    }
  }

  /**
   * Fetches "same-status" criteria from the server using the status
   * levels specified by the 'sameStatusLevelsVec' vector.  Criteria that
   * were already returned by the previous fetch are removed before
   * returning.
   * @return a vector of 'SubsetSpecifierBlk' objects, or null if an error
   * occurred.
   */
  public Vector fetchFilteredSameStatusSubsets()
  {
    try
    {                   //check if vector is empty:
      if(sameStatusLevelsVec == null)
        return new Vector();  //return empty vector
                   //fetch "same-status" subset data from server:
      final Vector vec;
      // On a fetch error the baseline is left as it was, unlike on the exception path below.
      if((vec=fetchSameStatusSubsets(sameStatusLevelsVec)) == null)
        return null;
                   //if vector not empty then get subsets not already seen:
      if(vec.size() > 0)
      {   //list not empty
        // An empty result clears the baseline, so criteria that come back afterwards are reported
        // again as new.
        if(lastFetchSameStatusVec != null)
        {      //not first fetch
                             //make copy of vector before changing:
          final Vector tempVec = (Vector)vec.clone();
          // The clone is taken first so that the full latest list, not the filtered one, becomes
          // the baseline. For example, with a baseline of [A,B] and a fetch of [B,C], [C] is
          // returned and [B,C] is saved.
          vec.removeAll(lastFetchSameStatusVec);  //remove those already found
          lastFetchSameStatusVec = tempVec;     //copy latest list
        }
        else       //first fetch
          lastFetchSameStatusVec = vec;    //copy latest list
      }
      else     //list empty
        lastFetchSameStatusVec = null;     //set to null
      return vec;        //return 'vec' after any duplicates removed
    }
    catch(Exception ex)
    {     //some kind of exception error occurred
      lastFetchSameStatusVec = null;     //set to null to signal error
      setErrorMessageString(
                  "Exception error in 'fetchFilteredSameStatusSubsets()':  "+ex);
      return null;
    }
  }
}
