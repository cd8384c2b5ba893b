package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.lang.reflect.Constructor;

public class ParamHistoryUtils {

	/**
	 * Built once at class load. The key constant below is a compile-time constant and is inlined,
	 * so its later declaration does not break the lookup.
	 */
	private static final ParamHistoryFactory paramHistoryFactory = createParamHistoryFactory();
	public static final String PARAMHISTORYFACTORY_CLASSNAME_KEY = "PARAMHISTORYFACTORY_CLASSNAME";

	/**
	 * Adds a filename-safe version of the name to the key passed-in, automatically adding a slash (/)
	 * character between them if the key is not empty.
	 * 
	 * @param key  the key.
	 * @param name the name to add (null if nothing passed-in).
	 * @return Returns the key passed-out sanitized if necessary.
	 */
	public static String addKey(String key, String name) {
		// Empty key gets no leading slash, e.g. addKey("", "A") gives "A" and addKey("A", "B")
		// gives "A/B"; a name that sanitizes to empty is skipped. key itself must not be null.
		if(name != null && name.length() > 0) {
			final String fnStr = UtilFns.stringToFileName(name);
			if(fnStr.length() > 0) {
				if(key.length() > 0) {
					key += "/";
				}
				key += fnStr;
			}
		}
		return key;
	}

	private static ParamHistoryFactory createParamHistoryFactory() {
		ParamHistoryFactory factory = null;
		final LogFile log = LogFile.getGlobalLogObj();
		String className = System.getProperty(PARAMHISTORYFACTORY_CLASSNAME_KEY);
		try {
			// Unset or empty property falls through to the default factory below.
			if(className != null && !className.isEmpty()) {
				log.debug(PARAMHISTORYFACTORY_CLASSNAME_KEY + "=" + className);
				final Class<?> clazz = Class.forName(className);
				final Constructor<?> constructor = clazz.getConstructor();
				final Object obj = constructor.newInstance();
				// A class that loads but does not implement the interface is rejected the same way
				// as a load failure.
				if(obj instanceof ParamHistoryFactory) {
					factory = (ParamHistoryFactory) obj;
				} else {
					log.warning("Could not create factory for history for station parameters (" + className + ")");
				}
			}
		} catch(Exception ex) {
			log.warning("Could not create factory for history for station parameters (" + className + "): " + ex.getMessage());
		} finally {
			// In finally so that every failure path still ends with a usable factory; className is
			// reset so the log line names the factory actually used.
			if(factory == null) {
				// Default factory.
				className = ParamHistoryFactoryDefault.class.getSimpleName();
				factory = new ParamHistoryFactoryDefault();
			}
		}
		log.info("Created factory for history for station parameters (" + className + "): " + factory.getVersion());
		return factory;
	}

	/**
	 * Extracts the agent's short name and long name from the agent name passed-in
	 * 
	 * @param agentName the agent name, sanitized for files as necessary.
	 * @return an AgentInfo object storing both the agent's short name and long name.
	 */
	public static AgentInfo getAgentInfo(String agentName) {
		final String longName = getAgentLongName(agentName);
		// The short name is cut from the long name, which already has any path prefix removed.
		final String name = getAgentShortName(longName);
		final AgentInfo agentObj = new AgentInfo(name);
		agentObj.setLongName(longName);
		return agentObj;
	}

	/**
	 * Converts a filename-safe string to a human-readable name and returns the part
	 * after the last slash (/) character, if any.
	 *
	 * @param fileName the filename-safe string to convert.
	 * @return a human-readable name
	 */
	public static String getAgentLongName(String fileName) {
		fileName = UtilFns.fileNameToString(fileName);
		int pos;
		// Only the text after the last slash is kept, e.g. "a/b/c" gives "c".
		if((pos = fileName.lastIndexOf("/")) != -1) {
			fileName = fileName.substring(pos + 1);
		}
		return fileName;
	}

	/**
	 * Extracts the agent's short name from the agent name passed-in.<br>
	 * If no short name is found, the original agent name is returned.
	 * 
	 * @param longName the agent name
	 * @return a short name
	 */
	public static String getAgentShortName(String longName) {
		String name;
		int pos;
		// Requires ';' past the first character and before the last, e.g. "x;y" gives "y", while
		// "x;" and ";y" are returned whole.
		if((pos = longName.lastIndexOf(';')) > 0 && pos < longName.length() - 1) {
			name = longName.substring(pos + 1);
		} else {
			name = longName;
		}
		return name;
	}

	/**
	 * Gets the key associated with the given historical dynamic parameter:<br>
	 * [station short name]/[agent long name]/[dynamic parameter name]<br>
	 * Characters not allowed in filenames are replaced as necessary.
	 * 
	 * @param paramHolder  the holder for the parameter values.
	 * @return a key
	 */
	public static String getKey(DynamicParamHolder paramHolder) {
		// Segments are added in order station, agent, parameter; absent parts are skipped without
		// leaving an empty segment.
		String key = "";
		final Station stationObj = paramHolder.getStation();
		if(stationObj != null) {
			key = addKey(key, stationObj.getShortName());
		}
		if(paramHolder != null && paramHolder.getAgentObj() != null) {
			key = addKey(key, paramHolder.getAgentObj().getLongName());
		}
		final DynamicParameter dParameter  = paramHolder.getDParameter();
		if(dParameter != null) {
			key = addKey(key, dParameter.getName());
		}
		return key;
	}

	/**
	 * Gets the factory for recording historical station parameters.<br>
	 * The factory is created when this class is loaded, based on the <code>PARAMHISTORYFACTORY_CLASSNAME_KEY</code> 
	 * system property; otherwise a default factory is created.
	 * 
	 * @return the factory for recording historical station parameters.
	 */
	public static ParamHistoryFactory getParamHistoryFactory() {
		return paramHistoryFactory;
	}
	
	/**
	 * Return true if the dynamic parameter name passed-in is either <code>Performance</code> or <code>Usage Level</code>
	 * @param paramName the dynamic parameter's name.
	 * @return true or false.
	 */
	public static boolean isStatusUsageParamName(String paramName) {
		return "Performance".equals(paramName) || 
				"Usage Level".equals(paramName);
	}
}
