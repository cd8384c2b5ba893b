/*
 * Pairs a parameter's data value with its status-level tag in one object whose fields never
 * change, so both can be read together as a single snapshot.
 */
package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;

/**
 * Class DataStatusBlock holds a snapshot of a parameter's data value
 * together with the status level for that value (see
 * DynamicParamHolder.getDataSnapshot()).
 */
public class DataStatusBlock
{
    /** The data value (may be null). */
  public final Object dataObj;
    /** The status-level tag for the data value, or null if none. */
  public final StatusLevelTag levelTagObj;

  /**
   * Creates a data/status block.
   * @param dataObj the data value (may be null).
   * @param levelTagObj the status-level tag for the data value, or null
   * if none.
   */
  public DataStatusBlock(Object dataObj,StatusLevelTag levelTagObj)
  {
    // Both fields are final and are set only here; the referenced objects are stored as given, not
    // copied.
    this.dataObj = dataObj;
    this.levelTagObj = levelTagObj;
  }
}
