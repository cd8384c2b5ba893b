/*
 * Gives each system test a private copy of the shipped conf/ tree in a temporary folder, with
 * every shipped port rewritten to a free one. It starts the programs as separate JVMs in that
 * folder and lets the test reach them through the event channels, as a GUI client, or through a
 * local HTTP server. before() must run first, since every file and start method resolves against
 * dir. The shipped-to-free port map is shared, so a port a test asks for matches the one written
 * into the copied configs. after() tears down servers, ORBs and processes, then the folder.
 */
package com.fendalia.trinetwatch;

import static org.junit.Assert.fail;

import com.fendalia.trinetwatch.common.EvtChConsumer;
import com.fendalia.trinetwatch.common.EvtChSupplier;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpServer;
import com.veltania.CORBA.ORB;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Test helper, used as a JUnit rule: a temporary working directory holding a copy of the shipped
 * conf/ files, with every port they name moved to a free one, and the programs started there as
 * their users start them (each in its own JVM, from the project root's layout). The test reaches
 * the system as the other programs do: through the event channels and as a GUI client. After the
 * test the programs are stopped and the directory deleted.
 */
public class SystemRig extends ExternalResource
{
  /**
   * Owns the working folder; before() creates it and after() deletes it, so it is not registered
   * as a rule itself.
   */
  private final TemporaryFolder tmp = new TemporaryFolder();
  /** Working directory: conf/ (copied) and run/ (output). */
  private File dir;
  /** Shipped port number to the free port used in its place. */
  private final Map<String,Integer> ports = new HashMap<>();
  /**
   * Every started program, in start order; the list size also numbers the output files, and
   * after() kills them all.
   */
  private final List<Proc> procs = new ArrayList<>();
  /**
   * One supplier per channel name, reused by every push to that channel.
   */
  private final Map<String,EvtChSupplier> suppliers = new HashMap<>();
  private final List<HttpServer> httpServers = new ArrayList<>();
  /**
   * Both ORBs are made on first use and shut down in after() only if they were made.
   */
  private ORB channelOrb = null;
  private org.omg.CORBA.ORB clientOrb = null;

  @Override
  protected void before() throws IOException
  {
    tmp.create();
    dir = tmp.getRoot();
    // Shipped configs come from conf/ under the basedir system property, or under the current
    // directory when basedir is unset.
    final Path src = new File(System.getProperty("basedir", "."), "conf").toPath();
    // Matches a 15xxx number or 3025 right after ':' or '=' and ending at a word boundary, for
    // example the 15101 in "port=15101", but not 151012 and not a 15101 with no ':' or '=' before
    // it.
    final Pattern portPat = Pattern.compile("(?<=[:=])(15\\d\\d\\d|3025)\\b");
    try(java.util.stream.Stream<Path> files = Files.walk(src))
    {
      // Files.walk yields src itself first (relative path "", so dst is conf/) and each directory
      // before its contents, so createDirectories always runs before the files inside are written.
      for(Path p : (Iterable<Path>)files::iterator)
      {
        final Path dst = dir.toPath().resolve("conf").resolve(src.relativize(p).toString());
        if(Files.isDirectory(p))
        {
          Files.createDirectories(dst);
          continue;
        }
        // Each match becomes its mapped free port; the same shipped number maps to the same free
        // port in every file, so files that name each other's ports stay consistent.
        final Matcher m = portPat.matcher(read(p.toFile()));
        final StringBuffer sb = new StringBuffer();
        while(m.find())
          m.appendReplacement(sb, "" + port(m.group(1)));
        m.appendTail(sb);
        Files.write(dst, sb.toString().getBytes(StandardCharsets.UTF_8));
        // Copies the execute bit, so scripts in conf/ stay runnable.
        dst.toFile().setExecutable(p.toFile().canExecute());
      }
    }
    // Holds the program logs and the .out files written by startIn.
    new File(dir, "run/log").mkdirs();
  }

  /**
   * The free port that stands for the given shipped port (e.g. "15101"). It lies below 32768,
   * since the server reads its ORB port (orbPortNum) as a signed 16-bit number.
   */
  public synchronized int port(String shippedPort)
  {
    // computeIfAbsent returns the same free port for every later request of the same shipped port.
    return ports.computeIfAbsent(shippedPort, k -> {
      final java.util.Random rnd = new java.util.Random();
      for(int i=0; ; ++i)
      {
        // Draws from 20000 to 32699 and skips ports already handed out. Binding and closing a
        // ServerSocket shows the port was free at that moment; after more than 200 failed binds it
        // gives up with IllegalStateException.
        final int p = 20000 + rnd.nextInt(12700);
        if(ports.containsValue(p))
          continue;
        try(ServerSocket sock = new ServerSocket(p)) { return p; }
        catch(IOException ex) { if(i > 200) throw new IllegalStateException(ex); }
      }
    });
  }

  /** A file of the working directory. */
  public File file(String name)
  {
    return new File(dir, name);
  }

  /** The text of a file (UTF-8). */
  public static String read(File f) throws IOException
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** The text of a file of the working directory. */
  public String read(String name) throws IOException
  {
    return read(file(name));
  }

  /** Writes the text to a file of the working directory. */
  public void write(String name, String text) throws IOException
  {
    Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** Adds the text to the end of a file of the working directory. */
  public void append(String name, String text) throws IOException
  {
    Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
  }

  /** Runs the code in this JVM; what it printed on System.out. */
  public static String printed(Runnable code)
  {
    final PrintStream oldOut = System.out;
    final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    // Autoflush makes each print reach the buffer at once; the finally restores the real stream
    // even when the code throws, and the bytes decode with the platform charset.
    System.setOut(new PrintStream(outBytes, true));
    try
    {
      code.run();
    }
    finally
    {
      System.setOut(oldOut);
    }
    return outBytes.toString();
  }

  /** The command that runs java with the test class path and the given arguments. */
  public static List<String> javaCommand(String... args)
  {
    final List<String> cmd = new ArrayList<>();
    // The child JVM uses the same java installation and class path as the test, so test classes
    // such as ExampleViewer can be started as main classes.
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.addAll(java.util.Arrays.asList(args));
    return cmd;
  }

  /** Starts a program's main class in its own JVM, in the working directory. */
  public Proc start(String mainClass, String... args) throws IOException
  {
    return startIn(".", mainClass, args);
  }

  /** Starts a program's main class in its own JVM, in a sub-directory of the working directory. */
  public Proc startIn(String subDir, String mainClass, String... args) throws IOException
  {
    final List<String> cmd = javaCommand(mainClass);
    cmd.addAll(java.util.Arrays.asList(args));
    // Output goes to run/<simple class name>-<index>.out; for example, a Server started third
    // writes run/Server-2.out, and the index keeps two runs of one class apart.
    final File out = new File(dir, "run/" + mainClass.substring(mainClass.lastIndexOf('.') + 1) +
                                                                 "-" + procs.size() + ".out");
    // stderr is merged into stdout, so output() shows both in the order they were written.
    final Proc proc = new Proc(new ProcessBuilder(cmd).directory(new File(dir, subDir))
                                   .redirectErrorStream(true)
                                   .redirectOutput(out).start(), out);
    procs.add(proc);
    return proc;
  }

  /** Starts the manager, which hosts the event channels, and waits until they listen. */
  public Proc startManager() throws Exception
  {
    final Proc proc = start("com.fendalia.trinetwatch.manager.Run", "-c", "conf/snwManager.ini");
    // The manager counts as ready only once all six channel ports, after remapping, accept
    // connections; each wait may take up to 30 s.
    for(String p : new String[] {"15101","15102","15103","15104","15105","15106"})
      waitForPort(port(p));
    return proc;
  }

  /** Polls the condition every 100 ms for up to the given time; whether it came true. */
  public static boolean waitUntil(long ms, Callable<Boolean> cond) throws Exception
  {
    // The condition is tried before any sleep, so a true result returns at once; the deadline is
    // checked only after a false result, and an exception from cond ends the wait by propagating.
    for(long end=System.currentTimeMillis()+ms; !cond.call(); Thread.sleep(100))
      if(System.currentTimeMillis() > end)
        return false;
    return true;
  }

  /** Waits up to 10 s for a result that contains all the texts; the last result. */
  public static String waitFor(Callable<String> call, String... texts) throws Exception
  {
    final String[] result = new String[1];
    // The method reference's receiver is evaluated once per poll, so call runs once per poll
    // whatever the number of texts, and result[0] keeps its latest answer. With no texts the first
    // answer is returned; on timeout the last answer is still returned rather than null.
    waitUntil(10000, () -> java.util.Arrays.stream(texts).allMatch(
                                                          (result[0] = call.call())::contains));
    return result[0];
  }

  /** Waits up to 30 s for something to listen on the port. */
  public static void waitForPort(int port) throws Exception
  {
    if(!waitUntil(30000, () -> {
          // A successful TCP connect counts as listening; the socket is closed at once.
          try(Socket sock = new Socket("127.0.0.1", port)) { return true; }
          catch(IOException ex) { return false; }
        }))
      throw new IllegalStateException("nothing listens on port " + port);
  }

  /** An ORB as the programs make it (com.veltania ORB reading the given orb.config). */
  public static ORB channelOrb(File orbConfig)
  {
    final Properties props = new Properties();
    // These properties select the ORB class and its config file and set the host property to
    // loopback; the cast relies on ORBClass naming that class.
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("ooc.config", orbConfig.getPath());
    props.setProperty("ooc.boa.host", "127.0.0.1");
    return (ORB)org.omg.CORBA.ORB.init(new String[0], props);
  }

  /** The ORB on the rig's event channels, made on first use. */
  private ORB channelOrb()
  {
    // One ORB serves every push and listen call of the test.
    if(channelOrb == null)
      channelOrb = channelOrb(file("conf/orb.config"));
    return channelOrb;
  }

  /** Pushes a message into the named event channel (e.g. "DynAgentEventService"). */
  public void push(String service, String msg) throws Exception
  {
    EvtChSupplier supplier = suppliers.get(service);
    if(supplier == null)
      suppliers.put(service, supplier = new EvtChSupplier(channelOrb(), service));
    supplier.push(msg);
  }

  /** Connects a consumer to each named event channel; the messages they receive. */
  public List<String> listen(String... services) throws Exception
  {
    final List<String> received = new ArrayList<>();
    for(String service : services)
    {
      // All consumers append to one shared list; notifyAll under its lock wakes a take() that is
      // waiting on it.
      new EvtChConsumer(channelOrb(), service) {
        public void push(String msgStr)
        {
          synchronized(received)
          {
            received.add(msgStr);
            received.notifyAll();
          }
        }
      };
    }
    return received;
  }

  /** Waits up to 10 s for a received message that starts with the text and takes it; or null. */
  public static String take(List<String> received, String text) throws InterruptedException
  {
    synchronized(received)
    {
      // wait(100) releases the lock so that consumer pushes can add, and wakes at least every 100
      // ms to rescan. The first message in arrival order that starts with text is removed, leaving
      // the others for later take calls; after 10 s the result is null.
      for(long end=System.currentTimeMillis()+10000; System.currentTimeMillis() < end;
                                                                     received.wait(100))
      {
        for(Iterator<String> it=received.iterator(); it.hasNext(); )
        {
          final String msg = it.next();
          if(msg.startsWith(text))
          {
            it.remove();
            return msg;
          }
        }
      }
    }
    return null;
  }

  /** Waits up to 30 s for the server to write the GUIAcceptor IOR file; the IOR. */
  public String waitForIor(Proc server) throws Exception
  {
    final File iorFile = file("run/gui_acceptor_ior.ref");
    // The IOR: prefix is required as well as the file, so a file that has just been created but is
    // still empty is not taken.
    if(!waitUntil(30000, () -> iorFile.exists() && read(iorFile).startsWith("IOR:")))
      fail("no GUIAcceptor IOR file; server output: " + server.output());
    // trim drops surrounding whitespace such as a trailing newline.
    return read(iorFile).trim();
  }

  /** The GUIAcceptor named by the IOR file that the server writes. */
  public GUIAcceptor guiAcceptor(Proc server) throws Exception
  {
    // The GUI side uses a second ORB made with no properties, separate from the channel ORB.
    // connectGui(acceptor, ...) uses it without creating it, so guiAcceptor must run before that
    // overload.
    if(clientOrb == null)
      clientOrb = org.omg.CORBA.ORB.init(new String[0], null);
    return GUIAcceptorHelper.narrow(clientOrb.string_to_object(waitForIor(server)));
  }

  /** Connects as a GUI client through the acceptor. */
  public GUIServices connectGui(GUIAcceptor acceptor, String clientName)
  {
    // newConnection returns a string form of a reference, which is turned back into an object and
    // narrowed to GUIServices.
    return GUIServicesHelper.narrow(clientOrb.string_to_object(acceptor.newConnection(clientName)));
  }

  /** Connects as a GUI client through the GUIAcceptor IOR file that the server writes. */
  public GUIServices connectGui(Proc server, String clientName) throws Exception
  {
    return connectGui(guiAcceptor(server), clientName);
  }

  /**
   * Serves a file of the working directory over HTTP on 127.0.0.1, asking for a login if the
   * authenticator is not null; its URL.
   */
  public String serve(String name, Authenticator auth) throws IOException
  {
    // The bytes are read once here, so later changes to the file are not served.
    final byte[] data = Files.readAllBytes(file(name).toPath());
    // Port 0 lets the system pick a free port, and the returned URL reports it.
    final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/" + name, ex -> {
      ex.sendResponseHeaders(200, data.length);
      try(OutputStream out = ex.getResponseBody()) { out.write(data); }
    }).setAuthenticator(auth);
    http.start();
    httpServers.add(http);
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
  }

  /** Ends the connections and the started programs, and deletes the working directory. */
  @Override
  protected void after()
  {
    // Teardown runs in order: HTTP servers, then ORBs, then programs, and the folder last.
    for(HttpServer http : httpServers)
      http.stop(0);
    if(clientOrb != null)
      clientOrb.shutdown(false);
    if(channelOrb != null)
      channelOrb.shutdown(false);
    for(Proc proc : procs)
    {
      // Each program is killed outright and then waited for, so none still writes into the folder
      // when it is deleted; an interrupt is kept as the thread's status and the loop goes on.
      proc.process.destroyForcibly();
      try { proc.process.waitFor(); }
      catch(InterruptedException ex) { Thread.currentThread().interrupt(); }
    }
    tmp.delete();
  }

  /** A started program and its output file (stdout and stderr). */
  public static class Proc
  {
    public final Process process;
    public final File outFile;

    Proc(Process process, File outFile)
    {
      this.process = process;
      this.outFile = outFile;
    }

    /** Everything the program printed so far. */
    public String output() throws IOException
    {
      return read(outFile);
    }

    /** Waits up to the given time for the text in the program's output. */
    public boolean waitFor(String text, long ms) throws Exception
    {
      return waitUntil(ms, () -> output().contains(text));
    }

    /** Waits up to the given time for the program to end; its exit code, or null. */
    public Integer exitCode(long ms) throws InterruptedException
    {
      // waitFor with a timeout returns false while the program still runs, which gives null.
      return process.waitFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS) ?
                                                             process.exitValue() : null;
    }
  }
}
