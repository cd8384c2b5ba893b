package com.fendalia.trinetwatch.params;

/**
 * <p>ArchiveParameterFlag tells a parameter history whether the values of
 * its parameter are to be archived.
 */
public enum ArchiveParameterFlag {
    /** Archive every value of the parameter, whatever the settings say. */
    TRUE,
    /** Archive no value of the parameter. */
    FALSE,
    /**
     * Archive as the settings say: a parameter without a voting (criteria)
     * table is archived only when the "archive non-voting parameters"
     * setting is on.
     */
    NORMAL
}
