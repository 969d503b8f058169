/*
 * Configures log4j's default hierarchy from the properties file read at the given URL.
 */
package ncsa.logging.log4j;

import java.net.URL;

import org.apache.log4j.PropertyConfigurator;
import org.osgi.framework.Bundle;

public class LogInitializer {

	public static void initialize(URL url, Bundle bundle) {
		PropertyConfigurator.configure(url);
	}
}
