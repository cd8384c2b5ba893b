/*
 * Runs an external command and relaunches it each time it exits with a nonzero code, ending the
 * JVM with System.exit(0) on a zero exit. The constructor sets up the log and a ProgramSingleton
 * keyed on the client name, which runClient checks to refuse a duplicate launch; main takes that
 * name and the command from its first two arguments.
 */
package com.fendalia.util;

public class Restarter  {


	public Restarter(String clientNameStr) {
		logObj = LogFile.initGlobalLogObj("ISTI_Restarter.log",
				                 1, 
				                 1, 
				                 false,true);

		logObj.info("client is >" + clientNameStr + "<");
		CLIENT_PROGRAM_SINGLETON_NAME = clientNameStr;
		clientProgramSingletonObj = new ProgramSingleton( CLIENT_PROGRAM_SINGLETON_NAME);
	}

	LogFile logObj = null;

	private final ProgramSingleton clientProgramSingletonObj;
	
	public static String CLIENT_PROGRAM_SINGLETON_NAME = "TMP_NAME";


	String cmdStr = new String("/usr/bin/java -jar /Users/someuser/jbproject/Test/Test.jar");


	public String runClient(String command) {
		cmdStr = command;
		return runClient();
	}
	public String runClient() {
		
		String clientNameStr = CLIENT_PROGRAM_SINGLETON_NAME;
		
		if ( clientProgramSingletonObj.isRunning() ) {
			return(clientNameStr + " is already running");
		}
		boolean needToStart = true;
		try {
				while (true) {
		
				if ( needToStart == true ) {
					logObj.info("Starting " + clientNameStr + " process ('" + cmdStr + "')");
					Process p = Runtime.getRuntime().exec(cmdStr);
					UtilFns.drainStream(p.getInputStream());
					UtilFns.drainStream(p.getErrorStream());
		
					// A new hook is registered on every relaunch, so each restart adds one more
					// "shutting down" log line when the JVM exits.
					Runtime.getRuntime().addShutdownHook(new Thread() {
						public void run() {
							logObj.info("shutting down");
						}
					});
		
					int retVal = 0;
					boolean keepChecking = true;
					while (keepChecking == true) {
						try
						{    
							try
							{
								Thread.sleep(3000); // wait three seconds
							}
							catch(InterruptedException ex)
							{
							}
							// exitValue throws IllegalThreadStateException while the process runs,
							// and the catch below treats that as "still running".
							retVal = p.exitValue();
							if (retVal == 0) {
									logObj.info("Clean exit of " + clientNameStr + ", retVal was " + retVal);
									System.exit(0);
							} else {	
								try
								{
									// After a nonzero exit, waits ten more seconds, then leaves
									// the poll loop so the outer loop relaunches.
									Thread.sleep(10 * 1000); // wait 10 seconds
								}
								catch(InterruptedException ex)
								{
								}
								logObj.info("need to restart. " + clientNameStr + ", retVal was " + retVal);
								keepChecking = false;
								needToStart = true;
							} // end if retVal == 0
						} catch(IllegalThreadStateException ex) {    // if Process has not yet exited...
							// Logs success only on the first poll that finds the process alive
							// after each launch.
							if (needToStart) {
								logObj.info(clientNameStr + " process started successfully");
								needToStart = false;
								}
						}
					} // end while (keepChecking == true) {
						// end if ( needToStart == true ) {
				}
			}	
		} catch (Exception ex) {
				logObj.info(UtilFns.getStackTraceString(ex));
				return( clientNameStr + " could not be launched");
		}

	}


	public static void main(String[] args) {
	
		Restarter r = new Restarter(args[0]);
		System.out.println(r.runClient(args[1]));

	}
}
