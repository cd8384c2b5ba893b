/*
 * Calls ComparisonValue.main in this JVM and compares everything it prints: one line per argument,
 * in order, and the trailing "" in join gives the final line separator. "/ab+/" prints as a
 * non-comparable "=" pattern, the numbers as comparable ">=" values, and a plain word as null.
 */
package com.fendalia.trinetwatch.ruleset;

import static org.junit.Assert.assertEquals;

import com.fendalia.trinetwatch.SystemRig;
import org.junit.Test;

/** The ComparisonValue program: a regular expression, a number, or nothing for another word. */
public class ComparisonValueTest
{
  @Test
  public void printsTheValueBuiltFromEachArgument()
  {
    assertEquals(String.join(System.lineSeparator(), "= \"ab+\", Comparable=false",
        ">= 10, Comparable=true", ">= 2.5, Comparable=true", "null, Comparable=false", ""),
        SystemRig.printed(() -> ComparisonValue.main(new String[] { "/ab+/", "10", "2.5",
                                                                    "abc" })));
  }
}
