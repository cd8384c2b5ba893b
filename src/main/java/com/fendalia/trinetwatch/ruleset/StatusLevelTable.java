package com.fendalia.trinetwatch.ruleset;

/**
 * Class StatusLevelTable contains a table of <code>StatusLevelTag</code>
 * objects keyed by name string and by value.
 */
public class StatusLevelTable extends LevelTagTable
{
    /**
     * Creates an empty table of status-level tag items.
     */
    public StatusLevelTable()
    {
    }

    /**
     * Adds the given status-level tag to the table, with the tag's name
     * as key.
     * @param lTag the status-level tag to be added to the table.
     * @return true if the item was added to the table, false if the item
     * was not added (the key value is already in use).
     */
    public boolean add(final StatusLevelTag lTag)
    {
        return super.add(lTag);
    }

    /**
     * Gets the status-level tag for the given key name.
     * @param tagName the name tag string to be used as the key.
     * @return the StatusLevelTag object associated with the given key, or
     * a reference to the standard "unknown" status tag object if the given
     * tag name is not found.
     */
    public StatusLevelTag get(final String tagName)
    {
        // Unlike remove, a miss never returns null. It gives the current global unknown tag, which
        // changes whenever a decoded table string defines an "Unknown" entry.
        final Object obj;
        if((obj=super.getTag(tagName)) != null && obj instanceof StatusLevelTag)
            return (StatusLevelTag)obj;
        return StatusLevelTag.getUnknownStatusTag();
    }

    /**
     * Gets the status-level tag for the given key value.
     * @param tagValue the integer tag value to be used as the key.
     * @return the StatusLevelTag object associated with the given key, or
     * a reference to the standard "unknown" status tag object if the given
     * value is not found.
     */
    public StatusLevelTag get(final int tagValue)
    {
        final Object obj;
        if((obj=super.getTag(tagValue)) != null && obj instanceof StatusLevelTag)
            return (StatusLevelTag)obj;
        return StatusLevelTag.getUnknownStatusTag();
    }

    /**
     * Removes the status-level tag with the given name key and returns
     * the value.
     * @param tagName the name tag string to be used as the key.
     * @return the StatusLevelTag object associated with the given key, or
     * null if the given tag name is not found.
     */
    public StatusLevelTag remove(final String tagName)
    {
        // A miss returns null here, unlike get.
        final Object obj;
        if((obj=super.removeTag(tagName)) != null && obj instanceof StatusLevelTag)
            return (StatusLevelTag)obj;
        return null;
    }

    /**
     * Removes the status-level tag with the given value key and returns
     * the value.
     * @param tagValue the integer tag value to be used as the key.
     * @return the StatusLevelTag object associated with the given key, or
     * null if the given value is not found.
     */
    public StatusLevelTag remove(final int tagValue)
    {
        final Object obj;
        if((obj=super.removeTag(tagValue)) != null && obj instanceof StatusLevelTag)
            return (StatusLevelTag)obj;
        return null;
    }

    /**
     * Tests if the specified object is an element in the table.
     * @param lTag the status-level tag to be tested.
     * @return true if the given status-level tag is an element of this table;
     * false otherwise.
     */
    public boolean containsValue(final StatusLevelTag lTag)
    {
        return super.containsValue(lTag);
    }

    /**
     * Decode the given tag-table string.
     * The allowed format for the tag-table string is a series of
     * individual status-level tag strings separated by semicolons.
     * @param str the string to decode.
     * @return A StatusLevelTable object containing the decoded elements,
     * or null if the string could not be decoded.
     */
    public static StatusLevelTable decodeFormattedString(final String str)
    {
        final int textLength;
        // Null or empty input returns null. A string made only of semicolons gives an empty table.
        if(str != null && (textLength=str.length()) > 0)
        {
            final StatusLevelTable tableObj;
                                                   //used for decoding tags:
            StatusLevelTag levelObj;
            tableObj = new StatusLevelTable();     //create tag-table object
            for(int pos=0;pos<textLength;++pos)    //skip any command seps
            {
                // Each tag is decoded from the rest of the string starting at pos.
                if(str.charAt(pos) != ';')
                {  //not a command separator char
                                                   //decode level tag info:
                    if((levelObj=StatusLevelTag.decodeFormattedString(
                                                   str.substring(pos))) == null)
                        return null;          //if decode failure then return null
                    // A duplicate tag name fails the whole decode rather than keeping the first.
                    if(!tableObj.add(levelObj))   //add tag to table
                        return null;          //if failed then return null
                    // The parse position is relative to the substring start, and the loop's ++pos
                    // adds one. For example, at pos 0 with a parse position of 10, scanning
                    // resumes at 11.
                    pos += levelObj.getParsePos();
                }
            }
                                              //check if "Unknown" tag present:
            if((levelObj=tableObj.get(StatusLevelTag.UNKNOWN_TAG_STR)) != null)
                StatusLevelTag.setUnknownStatusTag(levelObj);
            // get never returns null, so the global unknown tag changes only if the string defined
            // an "Unknown" entry. Otherwise the current global is set back onto itself.
            return tableObj;                  //return the table object
        }
        return null;
    }
}
