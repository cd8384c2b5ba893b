package com.fendalia.trinetwatch;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: a working directory holding a copy of the shipped conf/ files, with every port
 * they name moved to a free one, and the programs started there as their users start them (each
 * in its own JVM, from the project root's layout).
 */
public class SystemRig implements Closeable
{
  /** Working directory: conf/ (copied) and run/ (output). */
  public final File dir;
  /** Shipped port number to the free port used in its place. */
  private final Map<String,Integer> ports = new HashMap<>();
  private final List<Proc> procs = new ArrayList<>();

  public SystemRig(File dir) throws IOException
  {
    this.dir = dir;
    final Path src = new File(System.getProperty("basedir", "."), "conf").toPath();
    final Pattern portPat = Pattern.compile("(?<=[:=])(15\\d\\d\\d|3025)\\b");
    try(java.util.stream.Stream<Path> files = Files.walk(src))
    {
      for(Path p : (Iterable<Path>)files::iterator)
      {
        final Path dst = dir.toPath().resolve("conf").resolve(src.relativize(p).toString());
        if(Files.isDirectory(p))
        {
          Files.createDirectories(dst);
          continue;
        }
        final Matcher m = portPat.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        final StringBuffer sb = new StringBuffer();
        while(m.find())
          m.appendReplacement(sb, "" + port(m.group(1)));
        m.appendTail(sb);
        Files.write(dst, sb.toString().getBytes(StandardCharsets.UTF_8));
        dst.toFile().setExecutable(p.toFile().canExecute());
      }
    }
    new File(dir, "run/log").mkdirs();
  }

  /**
   * The free port that stands for the given shipped port (e.g. "15101"). It lies below 32768,
   * since the server reads its ORB port (orbPortNum) as a signed 16-bit number.
   */
  public synchronized int port(String shippedPort)
  {
    return ports.computeIfAbsent(shippedPort, k -> {
      final java.util.Random rnd = new java.util.Random();
      for(int i=0; ; ++i)
      {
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

  /** Starts a program's main class in its own JVM, in the working directory. */
  public Proc start(String mainClass, String... args) throws IOException
  {
    final List<String> cmd = new ArrayList<>();
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(mainClass);
    cmd.addAll(java.util.Arrays.asList(args));
    final File out = new File(dir, "run/" + mainClass.substring(mainClass.lastIndexOf('.') + 1) +
                                                                 "-" + procs.size() + ".out");
    final Proc proc = new Proc(new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                                   .redirectOutput(out).start(), out);
    procs.add(proc);
    return proc;
  }

  /** Starts the manager, which hosts the event channels, and waits until they listen. */
  public Proc startManager() throws Exception
  {
    final Proc proc = start("com.fendalia.trinetwatch.manager.Run", "-c", "conf/snwManager.ini");
    for(String p : new String[] {"15101","15102","15103","15104","15105","15106"})
      waitForPort(port(p));
    return proc;
  }

  /** Waits up to 30 s for something to listen on the port. */
  public static void waitForPort(int port) throws InterruptedException
  {
    for(int i=0; i<300; ++i)
    {
      try(Socket sock = new Socket("127.0.0.1", port)) { return; }
      catch(IOException ex) { Thread.sleep(100); }
    }
    throw new IllegalStateException("nothing listens on port " + port);
  }

  /** Waits up to the given time for a file to exist. */
  public static boolean waitForFile(File f, long ms) throws InterruptedException
  {
    for(long end=System.currentTimeMillis()+ms; !f.exists(); Thread.sleep(100))
      if(System.currentTimeMillis() > end)
        return false;
    return true;
  }

  @Override
  public void close()
  {
    for(Proc proc : procs)
      proc.process.destroyForcibly();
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
      return new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits up to the given time for the text in the program's output. */
    public boolean waitFor(String text, long ms) throws Exception
    {
      for(long end=System.currentTimeMillis()+ms; !output().contains(text); Thread.sleep(100))
        if(System.currentTimeMillis() > end)
          return false;
      return true;
    }

    /** Waits up to the given time for the program to end; its exit code, or null. */
    public Integer exitCode(long ms) throws InterruptedException
    {
      return process.waitFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS) ?
                                                             process.exitValue() : null;
    }
  }
}
