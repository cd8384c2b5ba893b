/*
 * Checks that setting same-status levels from a comma-separated name list succeeds when every name
 * is in the table. It also checks that a list naming an unknown level fails, reports that name in
 * the error message, and leaves the level list empty rather than keeping the earlier accepted
 * list.
 */
package com.fendalia.trinetwatch.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import java.lang.reflect.Proxy;
import org.junit.Test;

/** Choosing the status levels for same-status subsets from a comma-separated list of names. */
public class SameStatusSubsetFetcherTest
{
  @Test
  public void levelListWithUnknownNameIsRefused()
  {
    final StatusLevelTable table = new StatusLevelTable();
    table.add(new StatusLevelTag("Good", 1, 0, ""));
    table.add(new StatusLevelTag("Bad", 2, 0, ""));
    // The GUIServices argument is a dynamic proxy whose every method returns null.
    final SameStatusSubsetFetcher fetcher = new SameStatusSubsetFetcher(
        (GUIServices)Proxy.newProxyInstance(GUIServices.class.getClassLoader(),
                           new Class<?>[] {GUIServices.class}, (proxy, method, args) -> null));
    assertTrue(fetcher.setSameStatusLevels("Good,Bad", table));
    assertFalse(fetcher.isSameStatusLevelsVecEmpty());
    assertFalse(fetcher.setSameStatusLevels("Good,Missing", table));
    assertTrue(fetcher.getErrorMessageString(), fetcher.getErrorMessageString().contains("Missing"));
    assertTrue(fetcher.isSameStatusLevelsVecEmpty());
  }
}
