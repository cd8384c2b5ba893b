package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;

/**
 * Class SubsetSpecifierBlk holds a subset specifier consisting of a property
 * name, a comparison-code value, a property value, and an optional status
 * level object value.
 */
public class SubsetSpecifierBlk
{
   /** Property name for subset. */
   public final String nameStr;
   /** Property comparison-code value for subset. */
   public final int compCode;
   /** Property value for subset. */
   public final String valueStr;
   /** Property status-level value for subset (may be null).  */
   public final StatusLevelTag sLevelObj;

   /**
    * Constructor.
    * @param nameStr name for subset.
    * @param compCode comparison-code for subset.
    * @param valueStr value for subset.
    * @param sLevelObj status-level object, or null if none specified.
    */
   public SubsetSpecifierBlk(String nameStr,int compCode,
                                               String valueStr,StatusLevelTag sLevelObj)
   {
      // Null name and value are stored as "", so equals needs no null checks, and a null argument
      // compares equal to an empty one.
      this.nameStr = (nameStr != null) ? nameStr : "";
      this.compCode = compCode;
      this.valueStr = (valueStr != null) ? valueStr : "";
      this.sLevelObj = sLevelObj;
   }

   /**
    * Constructor.
    * @param nameStr name for subset.
    * @param compCode comparison-code for subset.
    * @param valueStr value for subset.
    */
   public SubsetSpecifierBlk(String nameStr,int compCode,String valueStr)
   {
      this(nameStr,compCode,valueStr,null);
   }

   /**
    * Returns a flag indicating if this objects contents are equal to
    * the contents of the given object.
    * @param obj reference to the object to be compared to.
    * @return true if the contents are equal to the given object's
    * contents; false if not.
    */
   public boolean equals(Object obj)
   {
      if(obj instanceof SubsetSpecifierBlk)
      {   //given obj is subset specify block
         final SubsetSpecifierBlk specBlk = (SubsetSpecifierBlk)obj;
         // A null status level on either side matches any level. SameStatusSubsetFetcher relies on
         // this rule through Vector.contains and removeAll.
         if(nameStr.equals(specBlk.nameStr) && compCode == specBlk.compCode
                        && valueStr.equals(specBlk.valueStr) &&
                        (sLevelObj == null || specBlk.sLevelObj == null ||
                                                          sLevelObj.equals(specBlk.sLevelObj)))
         {    //everything matched; return true
            return true;
         }
      }
      return false;        //no match; return false
   }

   /**
    * Returns the criteria string corresponding to this subset specifier.
    * @return criteria string.
    */
   public String getCriteriaString()
   {
      // The status level is not part of the criteria string.
      return SnwFns.buildCriteriaString(nameStr,compCode,valueStr);
   }
}
