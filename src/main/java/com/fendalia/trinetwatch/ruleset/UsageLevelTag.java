package com.fendalia.trinetwatch.ruleset;

/**
 * Class UsageLevelTag contains members for storing a usage-level
 * tag.
 */
public class UsageLevelTag extends LevelTag
{
    public static final String OFF_TAG_STR = "Off";      //for "Off" tag string
                      //"Undefined" usage-level tag defined at start up:
    public static final String UNDEFINED_TAG_STR = "Undefined";
                      //object referencing "undefined" usage-level tag:
    private static UsageLevelTag undefinedUsageTag =
        new UsageLevelTag(UNDEFINED_TAG_STR,0,0,"Usage Level Undefined");

    /**
     * Creates a UsageLevelTag object with the given parameters.
     * @param name the tag name.
     * @param value the tag value.
     * @param colorRGB the tag color as a packed RGB value.
     * @param description the tag description string.
     */
    public UsageLevelTag(String name, int value, int colorRGB, String description)
    {
        super(name,value,colorRGB,description);
    }

    /**
     * Creates a UsageLevelTag object with the parameters from the given
     * LevelTag object.
     * @param lTagObj the LevelTag object to copy values from.
     */
    public UsageLevelTag(final LevelTag lTagObj)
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
     * @return A UsageLevelTag object containing the decoded elements,
     * or null if the string could not be decoded.
     */
    public static UsageLevelTag decodeFormattedString(final String str)
    {
        final LevelTag lTagObj;
        // Null on any decode failure, which makes the table decoder reject the whole string.
        if((lTagObj=LevelTag.decodeFormattedLTagString(str)) == null)
            return null;
        return new UsageLevelTag(lTagObj);      //return the usage-level tag object
    }

    /**
     * Gets the usage-level tag for the "undefined" usage level.
     * @return A reference to the usage-level tag for the "undefined" usage level.
     */
    public static UsageLevelTag getUndefinedUsageTag()
    {
        // Never null: this starts as a default and the setter ignores null. The tag is global and
        // shared by every UsageLevelTable.
        return undefinedUsageTag;
    }

    /**
     * Sets the usage-level tag for the "undefined" usage level.
     * @param tagObj A reference to the usage-level tag for the "undefined"
     * usage level.
     */
    public static void setUndefinedUsageTag(final UsageLevelTag tagObj)
    {
        // Null is ignored so the getter always has a tag. A new tag replaces the default for all
        // tables.
        if(tagObj != null)
            undefinedUsageTag = tagObj;
    }
}
