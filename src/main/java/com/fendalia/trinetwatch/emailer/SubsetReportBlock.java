/*
 * Holds one report entry saying that a named subset's performance went to a status level at a
 * given time, and renders it as text. A null level is stored as "none", so every display string
 * shows a level. Ordering uses only the subset name.
 */
package com.fendalia.trinetwatch.emailer;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.UtilFns;

public class SubsetReportBlock implements ReportDataBlock
{
    public static final String noneStr = "none";
    public final String subsetName;
    public final String statusLevelName;
    public final long timeVal;

    public SubsetReportBlock(final String newSubsetName,
            final String newStatusLevelName, final long newTimeVal)
    {
        this.subsetName = newSubsetName;
        // A null level name is replaced here, so the display methods never print "null".
        this.statusLevelName = (newStatusLevelName != null) ?
                newStatusLevelName : noneStr;
        this.timeVal = newTimeVal;
    }

    public SubsetReportBlock(final String newSubsetName,
            final StatusLevelTag newSLevelTag, final long newTimeVal)
    {
        // A null tag passes null on, which the other constructor turns into "none".
        this(newSubsetName, (newSLevelTag != null) ?
                newSLevelTag.toString() : null,
                newTimeVal);
    }

    @Override
    public String getName()
    {
        return this.subsetName;
    }

    @Override
    public long getTimeVal()
    {
        return this.timeVal;
    }

    @Override
    public String getDisplayString(final boolean showTimeFlag,
            final boolean noNameFlag)
    {
        // For name "disk" and level "warning", this gives "\"disk\" performance went to warning".
        String dataStr = (noNameFlag ? "Performance " :
                ("\"" + this.subsetName + "\" performance ")) +
                "went to " + this.statusLevelName;
        if (showTimeFlag)
            {       //showing time; add to display string
            final String timeStr =
                    UtilFns.timeMillisToString(this.timeVal * 1000, true);
            // The time goes at the end without a name ("... at T") and at the front with one ("T:
            // \"disk\" ...").
            if (noNameFlag)
            {       //no subset name; show time at end
                dataStr += " at " + timeStr;
            }
            else
            {       //with subset; show time at first
                dataStr = timeStr + ":  " + dataStr;
            }
        }
        return dataStr;
    }

    @Override
    public String getDisplayString(final boolean showTimeFlag)
    {
        return getDisplayString(showTimeFlag, false);
    }

    @Override
    public String getShortDisplayString()
    {
        return this.subsetName + "->" + this.statusLevelName;
    }

    @Override
    public String getDetailDisplayString(final boolean shortFlag,
            final String indentStr)
    {
        // This block has no detail text, so the result is always empty.
        return "";
    }

    @Override
    public int compareTo(Object cmpObj)
    {
        // A null argument sorts below a named block and ties with an unnamed one.
        if (cmpObj == null)
            return (this.subsetName != null) ? 1 : 0;
        if (!(cmpObj instanceof SubsetReportBlock))
            throw new ClassCastException();
        final SubsetReportBlock rBlock = (SubsetReportBlock)cmpObj;
        // Null names sort first and two null names tie. Level and time never affect the order.
        if (rBlock.subsetName == null)
            return (this.subsetName != null) ? 1 : 0;
        if (this.subsetName == null)
            return -1;
        return this.subsetName.compareTo(rBlock.subsetName);
    }
}
