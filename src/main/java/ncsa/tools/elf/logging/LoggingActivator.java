package ncsa.tools.elf.logging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import ncsa.logging.log4j.LogInitializer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class LoggingActivator extends Plugin {
	public static final String PLUGIN_ID = "ncsa.tools.elf.logging";
	
	protected static Logger elfLogger = Logger.getLogger(LoggingActivator.class);
	private static Properties loggerMap;
	private static boolean initialized = false;
	private static boolean useMapping = false;
	
	//The shared instance
	private static LoggingActivator plugin;
	
	/**
	 * The constructor
	 */
	public LoggingActivator() 
	{
		plugin = this;
	}

	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		plugin = this;
	}

	public void setUseMapping(boolean useMapping) {
		LoggingActivator.useMapping = useMapping;
	}

	public void initializeLogging() {
		// Initialize log4j and the logger mappings once
		synchronized (LoggingActivator.class) {
			if (!initialized) {
				LogInitializer.initialize(getDefault().getBundle().getResource("log4j.properties"), getBundle());
				initializeMap();
				// Set only after the map is loaded, and under the class lock, so callers never see
				// a missing map.
				initialized = true;
			}
		}
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception 
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static LoggingActivator getDefault() 
	{
		return plugin;
	}

	public Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}

	public Logger getLogger(String name) {
		if (!useMapping) return Logger.getLogger(name);

		initializeLogging();
		String[] parts = match(name);
		if (parts == null)
			return Logger.getLogger(getClass().getName());
		else
			return Logger.getLogger(parts[1] + "." + parts[0].toLowerCase() + "." + name);
	}

	private void initializeMap() {
		URL url = getDefault().getBundle().getResource("log4j.mappings");
		InputStream is = null;
		// If loading fails, the map stays empty, so every lookup falls back.
		loggerMap = new Properties();
		try {
			is = url.openStream();
			loggerMap.load(is);
		} catch (IOException e) {
			// Nothing much to do
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 
	 * @param name - the logger name
	 * @return - the mapped logger parts (1 is the prefix, 0 is inserted lowercased after it), or null if no mapping matches
	 */
	private String[] match(String name) {
		String lookup = loggerMap.getProperty(name);
		if (lookup != null) {
			return StringUtils.split(lookup, ",");
		} else {
			// No exact entry, so retry with the last dotted segment dropped: "a.b.C" tries
			// "a.b.C", then "a.b", then "a"; a name without an inner dot ends the search.
			int index = name.lastIndexOf(".");
			if (index > 0) {
				return match(name.substring(0, index));
			}
		}
		return null;
	}

}
