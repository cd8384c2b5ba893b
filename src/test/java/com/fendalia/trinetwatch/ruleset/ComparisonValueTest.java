package com.fendalia.trinetwatch.ruleset;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** The ComparisonValue program: a regular expression, a number, or nothing for another word. */
public class ComparisonValueTest
{
  @Test
  public void printsTheValueBuiltFromEachArgument()
  {
    final PrintStream oldOut = System.out;
    final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(outBytes, true));
    try
    {
      ComparisonValue.main(new String[] { "/ab+/", "10", "2.5", "abc" });
    }
    finally
    {
      System.setOut(oldOut);
    }
    assertEquals(String.join(System.lineSeparator(), "= \"ab+\", Comparable=false",
        ">= 10, Comparable=true", ">= 2.5, Comparable=true", "null, Comparable=false", ""),
        outBytes.toString());
  }
}
