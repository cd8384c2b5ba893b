package com.fendalia.trinetwatch.station;

import java.util.Comparator;

/**
 * Orders station names by the part after the first dash, then by the whole name. Stations with
 * different region prefixes therefore sort together by station code.
 */
public class StationNameComp implements Comparator
{
  /**
   * Compares its two arguments for order.  Returns a negative
   * integer, zero, or a positive integer as the first argument is
   * less than, equal to, or greater than the second.<p>
   *
   * The comparisons that must be satisfied by a comparator are the
   * following.  g(c1,c2) below is any comparator.  Equivalence
   * relation means a binary relation which is reflexive, symmetric,
   * and transitive.<br>
   *
   * (1): <code>g(c1,c2)==-g(c2,c1))</code> (Anti-symmetry)<br>
   * (2): <code>g(c1,c2)>0 && g(c2,c3)>0</code> implies
   *      <code>g(c1,c3)>0</code> (Transitive ordering)<br>
   * (3): <code>for all z, g(c1,c2)==g(c1,z)==g(c2,z)</code> (comparator
   *      is an equivalence relation)<br>
   *
   * Failure to meet these conditions may result in unexpected
   * behavior - the dreaded inconsistent comparator.  It is generally
   * impossible to meet all these conditions (due to limitations of
   * binary relations).  This comparator sorts first based on the
   * part after the '-' character and, second, on the whole
   * station name string.
   *
   * @param obj1 first string to be compared.
   *
   * @param obj2 second string to be compared.
   *
   * @return a negative integer, zero, or a positive integer as the
   * first argument is less than, equal to, or greater than the
   * second.
   */
  public int compare(Object obj1, Object obj2)
  {
    String str1, str2;
    str1=(String)obj1;
    str2=(String)obj2;
    // Nulls sort before any string, and two nulls compare as equal.
    if(str2 == null)
      return (str1 != null)?1:0;   //if elements equal then return 0
    if(str1 == null)          //if only first element null then will
      return -1;                 //be less than non-null 2nd element
    // A dash at index 0 or as the last character is ignored and the whole string is compared, so
    // "-X" and "X-" are not split. Only the first dash counts: "A-B-C" compares on "B-C".
    int str1Start,str2Start;
           //if string contains a dash not near the ends then get index:
    if((str1Start=str1.indexOf('-')) >= 1 &&
                               str1Start < (str1.length()-1))
      ++str1Start;    //if dash found then starting compare index = dash+1
    else                        //if no dash then compare index = start
      str1Start = 0;
           //if string contains a dash not near the ends then get index:
    if((str2Start=str2.indexOf('-')) >= 1 &&
                               str2Start < (str2.length()-1))
      ++str2Start;    //if dash found then starting compare index = dash+1
    else                        //if no dash then compare index = start
      str2Start = 0;
           //compare station names ignoring region prefixes, if any:
    int retval;
    // Example: "CI-PAS" and "AZ-PAS" tie on "PAS", then the full-name comparison puts "AZ-PAS"
    // first. Falling back to the full name means distinct names never compare as 0.
    if((retval=str1.substring(str1Start).compareTo(
                                      str2.substring(str2Start))) != 0)
      return retval;
           //station names equal, compare strings using full names:
    return str1.compareTo(str2);
  }
}
