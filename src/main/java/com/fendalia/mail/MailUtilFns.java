/*
 * Provides a static helper that merges a properties file underneath properties the caller already
 * holds.
 */
package com.fendalia.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class MailUtilFns contains static utility functions for the mail classes.
 */
public class MailUtilFns {
    /**
     * Loads a mail properties file into a set of properties. A key that the
     * given properties already hold keeps its value, so those properties
     * override the file.
     *
     * @param   propsFile the properties file
     * @param   props the properties to load into
     * @return  the given properties
     * @throws  IOException if the file could not be found or read.
     */
    public static Properties loadProperties(File propsFile, Properties props)
        throws IOException {
        final Properties fileProps = new Properties();
        // try-with-resources closes the file even when load() throws, and a missing file fails
        // before props is touched.
        try (InputStream in = new FileInputStream(propsFile)) {
            fileProps.load(in);
        }
        // Example: props holding host=a and a file holding host=b and port=25 end up as host=a and
        // port=25.
        fileProps.forEach(props::putIfAbsent);
        // The same object is returned, already changed, so the call can be chained.
        return props;
    }
}
