package com.drarerio.reflect;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {
	
	private ExceptionUtils() {
		// non-instantiable class
	}
	
	/**
	 * Gets any inner specific exception instances which match the specified class. 
	 * Returns null if none are found.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getSpecificCause(Throwable e, Class<T> exceptionClass) {
		// Starts at the cause, so e itself is never returned even if it matches.
		Throwable nestedEx = e.getCause();
		while (nestedEx != null) {
			// Matches the exact class name only, so subclasses of exceptionClass are skipped.
			if (nestedEx.getClass().getName().equals(exceptionClass.getName())) {
				return (T) nestedEx;
			}
			nestedEx = nestedEx.getCause();
		}
		
		return null;
	}
	
	/**
	 * Parses a stack trace from a {@link Throwable} into a String.
	 */
	public static String parseStackTrace(Throwable e) {
		// printStackTrace also writes the cause chain.
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}

}
