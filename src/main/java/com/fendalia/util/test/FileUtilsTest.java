/*
 * Checks the command-line arguments, turns a day count that may be fractional into milliseconds,
 * and passes the directory, that age and an optional filter text to FileUtils.deleteOldFiles,
 * printing any failure's stack trace.
 */
package com.fendalia.util.test;

import com.fendalia.util.FileUtils;
import com.fendalia.util.TimeConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtilsTest
    implements TimeConstants
{
    public static void main(String[] argv) {
        try {
            // The directory and the age are both required, and the filter is optional.
            if (argv.length < 2) {
                System.out.printf("Usage: %s directory maxAgeDays [filterText]\n",
                                  FileUtilsTest.class.getName());
                return;
            }

            Path dir = Paths.get(argv[0]);
            if (!Files.isDirectory(dir)) {
                System.err.printf("'%s' is not a directory\n", argv[0]);
                return;
            }

            long maxAge = 0;
            // 8.64E07 is the number of milliseconds in a day, so "1.5" becomes 129600000; the cast
            // drops any fraction of a millisecond.
            try {
                // days to milliseconds
                maxAge = (long) (Double.parseDouble(argv[1]) * 8.64E07);
            } catch (Exception e) {
                System.err.printf("'%s' is not a number\n", argv[1]);
                return;
            }

            String filter = null;
            // Without a third argument the filter stays null.
            if (argv.length > 2) filter = argv[2];
            FileUtils.deleteOldFiles(dir, maxAge, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
