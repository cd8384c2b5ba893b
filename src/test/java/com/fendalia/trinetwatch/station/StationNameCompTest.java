/*
 * Sorts a mixed list with StationNameComp and checks the whole resulting order.
 */
package com.fendalia.trinetwatch.station;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Station lists are ordered by station code, ignoring the region prefix. */
public class StationNameCompTest
{
  @Test
  public void ordersByCodeThenFullName()
  {
    List<Object> names = Arrays.asList("CI-PAS", "BBB", "AZ-PAS", "XX-AAA", "-Z", null);
    names.sort(new StationNameComp());
    // Null comes first and "-Z" before the coded names; AZ-PAS and CI-PAS share the code PAS, so
    // they fall back to full-name order.
    assertEquals(Arrays.asList(null, "-Z", "XX-AAA", "BBB", "AZ-PAS", "CI-PAS"), names);
  }
}
