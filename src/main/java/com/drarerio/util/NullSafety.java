package com.drarerio.util;

import com.drarerio.jvm.functions.DefaultCallable;
import com.drarerio.jvm.functions.NullSafetyFunction1;
import com.drarerio.jvm.functions.NullSafetyProcedure1;
import com.drarerio.jvm.functions.NullSafetyProcedure3;
import com.drarerio.jvm.functions.Procedure0;

/**
 * Used to provide null safety for method calls on nullable types. In many
 * cases, it replaces the necessity for checking if a value is null (like in a
 * conditional). These utility methods wrap things neatly to eliminate chance
 * of NullPointerExceptions.
 */
public final class NullSafety
{
	/**
	 * Static methods only, so no instances are ever created.
	 */
	private NullSafety()
	{
	}

	/**
	 * If {@code value} is not {@code null}, {@code procedure} is called with
	 * value as the parameter. Otherwise, nothing happens, the operation is
	 * safely ignored.
	 *
	 * @param value the value to be checked for nullability
	 * @param procedure the function to be executed when value is not
	 *                  {@code null}
	 * @param <T> the type of {@code value}
	 */
	public static <T> void of(T value, NullSafetyProcedure1<T> procedure)
	{
		// procedure is called with no null check of its own. A null procedure throws only when
		// value is non-null.
		if (value != null)
			procedure.apply(value);
	}

	/**
	 * If {@code value} is not {@code null}, returns the {@code function}
	 * result having {@code value} as the parameter. Otherwise, {@code null} 
	 * is returned.
	 *
	 * @param value the value to be checked for nullability
	 * @param function the function to be executed when value is not
	 *                  {@code null}
	 * @param <T> the type of {@code value}
	 * @param <R> the type of the return value from {@code function}
	 * @return
	 * 	<ul>
	 *  <li>if {@code value} is not {@code null}, returns the {@code function}
	 *  result</li>
	 *  <li>if {@code value} is {@code null}, returns {@code null}.</li>
	 *  </ul>
	 */
	public static <T, R> R of(T value, NullSafetyFunction1<T, R> function)
	{
		if (value != null)
			return function.apply(value);
		else
			return null;
	}
	
	/**
	 * If {@code value} is not {@code null}, returns the {@code function}
	 * result having {@code value} as the parameter. Otherwise,
	 * {@code defaultCallable} result is returned.
	 *
	 * @param value the value to be checked for nullability
	 * @param function the function to be executed when value is not
	 *                  {@code null}
	 * @param defaultCallable the callable that obtains the default value
	 * @param <T> the type of {@code value}
	 * @param <R> the type of the return value from {@code function}
	 * @return
	 * 	<ul>
	 *  <li>if {@code value} is not {@code null}, and {@code function} result
	 *  is not {@code null}, returns the {@code function} result.</li>
	 *  <li>if {@code value} is not {@code null}, and {@code function} result
	 *  is {@code null}, returns the {@code defaultCallable} result.</li>
	 *  <li>if {@code value} is {@code null}, returns the
	 *  {@code defaultCallable} result.</li>
	 *  </ul>
	 */
	public static <T, R> R of(T value, NullSafetyFunction1<T, R> function, DefaultCallable<R> defaultCallable) 
	{
		if (value != null)
		{
			// A null result from function is treated like a null value and falls through to
			// defaultCallable.
			R retval = function.apply(value);
			if (retval != null)
				return retval;
			else
				return defaultCallable.call();
		}
		else
		{
			return defaultCallable.call();
		}
	}

	/**
	 * @return
	 * 	<ul>
	 *  <li>if {@code value} is {@code null}, returns {@code defaultCallable}
	 *  result.</li>
	 *  <li>if {@code value} is not {@code null}, returns the {@code value}.</li>
	 *  </ul>
	 */
	public static <T> T of(T value, DefaultCallable<T> defaultCallable)
	{
		// defaultCallable runs only when value is null, so its cost is paid only then.
		return value == null ? defaultCallable.call() : value;
	}

	/**
	 * If all three parameters are not {@code null}, {@code procedure} is
	 * called with them as the parameters. Otherwise, nothing happens, the
	 * operation is safely ignored.
	 *
	 * @param t first param
	 * @param u second param
	 * @param v third param
	 * @param procedure the function to be executed when all three parameters
	 *                  are not {@code null}
	 * @param <T> the type of the first param
	 * @param <U> the type of the second param
	 * @param <V> the type of the third param
	 */
	public static <T, U, V> void of(T t, U u, V v,
	                                NullSafetyProcedure3<T, U, V> procedure)
	{
		// A null onMissing makes the five-argument overload skip the missing-value branch.
		of(t, u, v, procedure, null);
	}

	/**
	 * If all three parameters are not {@code null}, {@code procedure} is
	 * called with them as the parameters. Otherwise, {@code onMissing} is
	 * called.
	 *
	 * @param t first param
	 * @param u second param
	 * @param v third param
	 * @param procedure the function to be executed when all three parameters
	 *                  are not {@code null}
	 * @param onMissing the function to be executed when any of the three
	 *                  parameters is {@code null}
	 * @param <T> the type of the first param
	 * @param <U> the type of the second param
	 * @param <V> the type of the third param
	 */
	public static <T, U, V> void of(T t, U u, V v,
	                                NullSafetyProcedure3<T, U, V> procedure,
	                                Procedure0 onMissing)
	{
		// Every argument must be non-null for procedure to run; one null is enough to take the
		// onMissing path.
		if (t != null && u != null && v != null)
			procedure.apply(t, u, v);
		else if (onMissing != null)
			onMissing.apply();
	}

	/**
	 * Tests if two objects are equal.
	 *
	 * @param a one object to compare
	 * @param b another object to compare
	 * @param <T> the type of the objects to compare
	 * @return
	 * 	<ul>
	 *  <li>if both {@code a} and {@code b} are {@code null}, {@code true} is
	 *  returned</li>
	 *  <li>if only one of them is not {@code null}, {@code false} is returned.
	 *  </li>
	 *  <li>otherwise, the result of {@code a.equals(b)} is returned.</li>
	 *  </ul>
	 */
	public static <T> boolean equals(T a, T b)
	{
		// Two nulls count as equal, the same rule as java.util.Objects.equals.
		if (a == null && b == null)
		{
			return true;
		}
		else if (a == null || b == null)
		{
			// at least one is null
			return false;
		}
		else
		{
			return a.equals(b);
		}
	}

	/**
	 * If the boolean value is not {@code null}, it is returned.
	 * If it's {@code null}, the default value is returned.
	 *
	 * @param value the boolean value
	 * @param defaultValue the default boolean value
	 * @return {@code value}'s value or {@code defaultValue} if the former
	 * is {@code null}.
	 */
	public static boolean fallback(Boolean value, boolean defaultValue)
	{
		// Unboxing happens only after the null check, so a null Boolean cannot throw here.
		return value != null ? value : defaultValue;
	}

	/**
	 * If {@code value} is {@code null}, returns the fallback value.
	 *
	 * @param value the value
	 * @param fallbackValue the fallback value
	 * @param <T> the type of {@code value} and {@code fallbackValue}
	 * @return {@code value}'s value or {@code fallbackValue} if the former is
	 * {@code null}.
	 */
	public static <T> T of(T value, T fallbackValue)
	{
		// The caller always evaluates fallbackValue. Use the DefaultCallable overload when
		// computing it is costly.
		return value == null ? fallbackValue : value;
	}
}
