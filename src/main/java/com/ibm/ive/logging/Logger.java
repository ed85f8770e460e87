/*
 * Static facade that forwards log calls to one shared ILogger, chosen once at class load and
 * replaceable through setDefault.
 */
package com.ibm.ive.logging;

import com.ibm.ive.logging.internal.ConsoleLogger;

public class Logger {
	static ILogger gDefault= null;
	
	static {
		String factoryClass= System.getProperty("com.ibm.ive.logging.LoggerFactory");
		if (factoryClass != null) {
			try {
				gDefault= ((ILoggerFactory) Class.forName(factoryClass).newInstance()).createLogger();
			} catch (Exception e) {
				// A bad class name, failed cast or factory error is only reported, leaving
				// gDefault null for the console fallback below.
				e.printStackTrace();
			}
		}
		if (gDefault == null) {
			gDefault= new ConsoleLogger();
		}		
	}
	
	public static void setDefault(ILogger logger) {
		gDefault= logger;
	}	
	public static ILogger getDefault() {
		return gDefault;
	}
	
	public static void log(String message) {
		gDefault.log(message);
	}
	
	public static void log(String message, int level) {
		gDefault.log(message, level);
	}
}
