/*
 * Runs KeystoreFile twice as a child process in the rig's directory: the first run must create
 * src/keystore.jks, and the second, finding the file there, must list its contents.
 */
package com.fendalia.trinetwatch.ws.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The KeystoreFile program: creates src/keystore.jks with keytool, and lists it once it exists. */
public class KeystoreFileTest
{
  @Rule
  public final SystemRig rig = new SystemRig();

  @Before
  public void setUp()
  {
    // Creates src so that the keystore file has a directory to go into.
    rig.file("src").mkdir();
  }

  @Test
  public void createsKeystoreThenListsIt() throws Exception
  {
    final SystemRig.Proc create = rig.start(KeystoreFile.class.getName());
    // The process output serves as the failure message, so keytool errors are shown if the exit
    // code is not 0.
    assertEquals(create.output(), Integer.valueOf(0), create.exitCode(30000));
    assertTrue(rig.file("src/keystore.jks").isFile());

    // Same program and no arguments; only the existing file makes this run list instead of create.
    final SystemRig.Proc list = rig.start(KeystoreFile.class.getName());
    assertEquals(list.output(), Integer.valueOf(0), list.exitCode(30000));
    // The listing must show the default alias and the owner fields used when the keystore was
    // created.
    assertTrue(list.output(), list.output().contains("Alias name: mykey"));
    assertTrue(list.output(), list.output().contains(
                       "Owner: CN=Sample User, OU=SNW, O=Example Org, L=Sampletown, ST=NY, C=US"));
  }
}
