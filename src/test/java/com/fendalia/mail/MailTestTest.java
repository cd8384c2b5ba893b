/*
 * Runs MailTest's main in this JVM against a GreenMail SMTP server on a loopback port, pointing
 * MailTest there through a properties file. It then checks the headers and body of the message the
 * server received. The server is stopped in finally, so a failed assertion does not leave it
 * running.
 */
package com.fendalia.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.mail.test.MailTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MailTest sends one message through SMTP with the given addresses, subject and lines. */
public class MailTestTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void sendsMessageThroughSmtp() throws Exception
  {
    // Port 0 makes GreenMail bind a free port; getPort below gives the real number for the
    // properties file.
    GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    smtp.start();
    try
    {
      File props = tmp.newFile("mail.props");
      try (Writer w = new FileWriter(props))
      {
        w.write("mail.smtp.host=127.0.0.1\nmail.smtp.port=" + smtp.getSmtp().getPort() + "\n");
      }
      // The switches are -p properties file, -f sender, -s subject, -c copy and -b blind copy,
      // then the To address and the body lines.
      MailTest.main(new String[] {"-p", props.getPath(), "-f", "snw@example.com",
          "-s", "Test subject", "-c", "cc@example.com", "-b", "bcc@example.com",
          "ops@example.com", "line one", "line two"});

      // One copy for each of the to, cc and bcc recipients.
      assertTrue(smtp.waitForIncomingEmail(5000, 3));
      MimeMessage msg = smtp.getReceivedMessages()[0];
      assertArrayEquals(new Address[] {new InternetAddress("snw@example.com")}, msg.getFrom());
      assertArrayEquals(new Address[] {new InternetAddress("ops@example.com")},
          msg.getRecipients(Message.RecipientType.TO));
      assertArrayEquals(new Address[] {new InternetAddress("cc@example.com")},
          msg.getRecipients(Message.RecipientType.CC));
      // The blind copy is delivered but never named in the headers.
      assertNull(msg.getRecipients(Message.RecipientType.BCC));
      assertEquals("Test subject", msg.getSubject());
      // Body lines are joined by line breaks; SMTP carries CRLF, so they are normalised to LF and
      // the trailing break is trimmed.
      assertEquals("line one\nline two",
          ((String) msg.getContent()).replace("\r\n", "\n").trim());
    }
    finally
    {
      smtp.stop();
    }
  }
}
