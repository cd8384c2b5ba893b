package com.fendalia.trinetwatch.ws.common;

import com.fendalia.util.FileUtils;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * KeystoreFile is the application that creates a java keystore, or lists
 * the keys of an existing one.
 */
public class KeystoreFile
	implements SnwWsConstants
{
	/**
	 * Main method.
	 * @param argv command line arguments ("-v" as the first argument
	 * prints the java version and the keytool command)
	 */
	public static void main(String[] argv) {
		try {
			// warn if the default keystore type is not PKCS12
			final String keystoreType = KeyStore.getDefaultType().toUpperCase();
			if (!"PKCS12".equals(keystoreType)) {
				System.err.println("Keystore type: " + keystoreType +
						", should be: " + "PKCS12");
			}

			// Resolved against the working directory, unlike openInputStream and readKeyStore,
			// which default to "keystore.jks".
			File keystoreFile = new File("src/keystore.jks");
			// The "-v" flag is recognised only as the first argument.
			final boolean debugFlag = argv.length > 0 && argv[0].equals("-v");

			if (debugFlag) {
				String[] cmds = { "java", "-version" };
				UtilFns.runCommand(cmds);
			}

			String[] cmds;

			// if the keystore does not exist, then create a new one
			if (!keystoreFile.exists()) {
				// Keytool's -validity is in days, so 36525 is about 100 years.
				cmds = new String[] {
					"keytool", "-genkey", "-keyalg", "RSA",
					"-storepass", "changeit",
					"-keystore", keystoreFile.toString(),
					"-dname", "CN=Sample User, OU=SNW, O=Example Org, L=Sampletown, ST=NY, C=US",
					"-validity", "36525"
				};

			} else {
				// the keystore exist so just print out the keys
				cmds = new String[] {
					"keytool", "-list", "-storepass", "changeit",
					"-keystore", keystoreFile.toString(), "-v"
				};
			}

			if (debugFlag) {
				// Arguments containing spaces, such as the -dname value, are quoted only in this
				// printed line. runCommand receives them unquoted.
				StringBuilder sb = new StringBuilder(cmds[0]);
				for (int i = 1; i < cmds.length; ++i) {
					String cmd = cmds[i];
					sb.append(' ');
					if (cmd.indexOf(' ') == -1) {
						sb.append(cmd);
					} else {
						sb.append('"');sb.append(cmd);sb.append('"');
					}
				}
				System.out.println(sb.toString());
			}
			int retval = UtilFns.runCommand(cmds);
			// Keytool's exit status becomes this program's exit status.
			System.exit(retval);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an InputStream for reading the specified file. This method
	 * uses <code>FileUtils.fileMultiOpenStream()</code>.
	 * @param fName the name of the file to open, or null for "keystore.jks"
	 * @return An InputStream for reading the file
	 */
	public static InputStream openInputStream(String fName) {
		// A null name falls back to a bare relative name, which is resolved by
		// fileMultiOpenStream.
		if (fName == null) fName = "keystore.jks";
	    return FileUtils.fileMultiOpenStream(fName);
    }

	/**
	 * Returns the bytes for the specified keystore file. This method
	 * uses <code>FileUtils.readMultiOpenFileToBuffer()</code>.
	 * @param fName the name of the file to open, or null for "keystore.jks"
	 * @return an array with the the keystore bytes
	 * @throws IOException if an IO error occurs
	 */
	public static byte[] readKeyStore(String fName)
	    throws IOException
	{
		if (fName == null) fName = "keystore.jks";
		return FileUtils.readMultiOpenFileToBuffer(fName);
	}
}
