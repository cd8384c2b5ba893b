/*
 * Prints sample millisecond durations formatted by UtilFns.durationMillisToString, one table for
 * each of three combinations of its two boolean flags.
 */
package com.fendalia.util;

/**
 * <p>Title: MiscTests</p>
 * <p>Description: Provides a main() method for testing misc. functionality.</p>
 *
 */
public class MiscTests
{
  /**
   * Main-line method for testing misc. functionality.
   * @param args ignored.
   */
  public static void main(String[] args)
  {
    // Index 0 keeps the default 0, so a zero duration is sampled too; the others are 1 s, 1 min, 1
    // h, 5 days (432000000 ms) and just under 2 days (171296000 ms).
    long [] timeVals = new long[6];
    timeVals[1] = 1000;
    timeVals[2] = 60000;
    timeVals[3] = 3600000;
    timeVals[4] = 432000000;
    timeVals[5] = 171296000;
    System.out.println("durationMillisToString(val,true,true):");
    int i=0;
    for(; i<timeVals.length; i++)
      System.out.println(timeVals[i]+" => "+
            UtilFns.durationMillisToString(timeVals[i],true,true));
    System.out.println();
    System.out.println("durationMillisToString(val,true,false):");
    for(i=0; i<timeVals.length; i++)
      System.out.println(timeVals[i]+" => "+
            UtilFns.durationMillisToString(timeVals[i],true,false));
    System.out.println();
    System.out.println("durationMillisToString(val,false,false):");
    for(i=0; i<timeVals.length; i++)
      System.out.println(timeVals[i]+" => "+
            UtilFns.durationMillisToString(timeVals[i],false,false));
   }
}
