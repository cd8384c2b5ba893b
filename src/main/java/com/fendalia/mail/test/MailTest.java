/*
 * Reads command-line arguments, then sends one mail message through a MailSession built from a
 * properties file. Arguments starting with '-' hold one or more option letters, and each of b, c,
 * s, p and f takes the following argument as its value. The other arguments are positional: the
 * first is the to address and the rest are joined into the body. If no body text is given, a usage
 * summary is printed and nothing is sent.
 */
package com.fendalia.mail.test;

import com.fendalia.mail.MailMessage;
import com.fendalia.mail.MailSession;

import java.io.File;
import java.util.Properties;

/**
 * Class MailTest is the main class for MailTest a simple test application for
 * the mail session and message objects.
 *
 */
public class MailTest {

    public static void main(String[] args) {
        final Properties props = new Properties();
        // Default properties file, used unless -p names another one.
        File propFile = new File("test/mail.props");
        MailSession ms;
        MailMessage msg;
        boolean verbose = false;
        String subj = null;
        String from = null;
        String toAddrs = null;
        String ccAddr = null;
        String bccAddr = null;
        String msgStr = null;
        // Counts positional arguments so the first can be told apart from the body lines.
        int idx = 0;

        for (int i=0; i<args.length; ++i) {
            final String arg = args[i];
            // An empty argument maps to '\0' rather than calling charAt, so it is treated as a
            // positional argument.
            switch(arg.length() > 0 ? arg.charAt(0) : '\0') {
                case '-':
                    // parse options
                    for (int ii=1; ii<arg.length(); ++ii) {
                        // Letters can be combined: in "-sf Hello sender", 's' takes "Hello" and
                        // then 'f' takes "sender", since each value-taking letter advances i in
                        // order.
                        switch(arg.charAt(ii)) {
                            case 'v':
                                verbose = true;
                                break;

                            case 'b':
                                bccAddr = args[++i];
                                break;

                            case 'c':
                                ccAddr = args[++i];
                                break;

                            case 's':
                                subj = args[++i];
                                break;

                            case 'p':
                                propFile = new File(args[++i]);
                                break;

                            case 'f':
                                from = args[++i];
                                break;
                            // Unknown option letters are ignored.
                            default:
                        }
                    }
                    break;
                default:
                    // For the positional arguments "to", "a" and "b", toAddrs is "to" and msgStr
                    // is "a\nb".
                    switch(idx++) {
                        case 0:
                            toAddrs = arg;
                            break;

                        case 1:
                            msgStr = arg;
                            break;

                        default:
                            msgStr = msgStr + "\n" + arg;
                    }
            }
        }
        // msgStr stays null when fewer than two positional arguments were given.
        if (msgStr == null) {
            System.out.println("Usage: MailTest [options] to-addr text-line ...\n\n" +
                               "Where:\n" +
                               "to-addr    is the to address\n" +
                               "text-line  is one or more text lines\n\n" +
                               "The following options are available:\n\n" +
                               "-b addr    the blind carbon copy address\n" +
                               "-c addr    the carbon copy address\n" +
                               "-f addr    the from address\n" +
                               "-p props   to specify the mail properties file\n" +
                               "-s subect  the subject\n" +
                               "-v         for verbose mode");
        } else {
            try {
                ms = new MailSession(propFile, props);
                if (verbose)
                    ms.setDebug(true);

                msg = ms.createMailMessage();
                msg.setAddressesTo(toAddrs);
                msg.setText(msgStr);

                // Optional fields are set only when their option was given.
                if (bccAddr != null)
                    msg.setAddressesBcc(bccAddr);
                if (ccAddr != null)
                    msg.setAddressesCc(ccAddr);
                if (from != null)
                    msg.setAddressesFrom(from);
                if (subj != null)
                    msg.setSubject(subj);

                msg.send();
            } catch (Exception ex) {
                // Any failure from loading the properties through sending is printed here instead
                // of being thrown out of main.
                ex.printStackTrace();
            }
        }
    }
}
