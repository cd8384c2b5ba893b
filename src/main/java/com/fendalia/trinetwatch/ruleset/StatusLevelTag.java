package com.fendalia.trinetwatch.ruleset;

/**
 * Class StatusLevelTag contains members for storing a status-level
 * tag.
 */
public class StatusLevelTag extends LevelTag
{
    public static final String BAD_TAG_STR =  "Bad";     //for "Bad" tag string
    public static final String FAIR_TAG_STR = "Fair";    //for "Fair" tag string
    public static final String GOOD_TAG_STR = "Good";    //for "Good" tag string

                      //"Unknown" status-level tag defined at start up:
    public static final String UNKNOWN_TAG_STR = "Unknown";
                      //object referencing "unknown" status-level tag:
    private static StatusLevelTag unknownStatusTag =
        new StatusLevelTag(UNKNOWN_TAG_STR,0,0,"Status Level Unknown");

    /**
     * Creates a StatusLevelTag object with the given parameters.
     * @param name the tag name.
     * @param value the tag value.
     * @param colorRGB the tag color as a packed RGB value.
     * @param description the tag description string.
     */
    public StatusLevelTag(String name, int value, int colorRGB, String description)
    {
        super(name,value,colorRGB,description);
    }

    /**
     * Creates a StatusLevelTag object with the parameters from the given
     * LevelTag object.
     * @param lTagObj the LevelTag object to copy values from.
     */
    public StatusLevelTag(final LevelTag lTagObj)
    {
        // The parse position is carried over so the table decoder can advance past the text this
        // tag used.
        super(lTagObj.getName(),lTagObj.getValue(),lTagObj.getColorRGB(),
                                                    lTagObj.getDescription());
        setParsePos(lTagObj.getParsePos());
    }

    /**
     * Decode the given formatted tag string.
     * @param str the string to decode.
     * @return A StatusLevelTag object containing the decoded elements,
     * or null if the string could not be decoded.
     */
    public static StatusLevelTag decodeFormattedString(final String str)
    {
        final LevelTag lTagObj;
        // Null on any decode failure, which makes the table decoder reject the whole string.
        if((lTagObj=LevelTag.decodeFormattedLTagString(str)) == null)
            return null;
        return new StatusLevelTag(lTagObj);   //return the status-level tag object
    }

    /**
     * Gets the status-level tag for the "Unknown" status level.
     * @return A reference to the status-level tag for the "Unknown" status level.
     */
    public static StatusLevelTag getUnknownStatusTag()
    {
        // Never null: this starts as a default and the setter ignores null. The tag is global and
        // shared by every StatusLevelTable.
        return unknownStatusTag;
    }

    /**
     * Sets the status-level tag for the "Unknown" status level.
     * @param tagObj A reference to the status-level tag for the "Unknown"
     * status level.
     */
    public static void setUnknownStatusTag(final StatusLevelTag tagObj)
    {
        // Null is ignored so the getter always has a tag. A new tag replaces the default for all
        // tables.
        if(tagObj != null)
            unknownStatusTag = tagObj;
    }
}
