/*
 * Static helpers for decimal rounding, greatest common divisor and least common multiple, where
 * the int overloads widen to long and narrow the result back.
 */
package com.drarerio.util;

public class MathUtils
{
	public static double round(double value, int decimals)
	{
		double scale = Math.pow(10, decimals);
		// Scales up by 10^decimals, rounds to a whole number and scales back down, so 3.14159 at 2
		// decimals goes 314.159 to 314 to 3.14.
		return (double) Math.round(value * scale) / scale;
	}
	
	public static float round(float value, int decimals)
	{
		double scale = Math.pow(10, decimals);
		return (float) (Math.round(value * scale) / scale);
	}

	public static long gcd(long a, long b)
	{
		// Puts the smaller value in a and then repeats Euclid's remainder step, so gcd(12, 18)
		// goes 18 % 12 = 6, then 12 % 6 = 0, giving 6.
		if (a >= b)
		{
			long temp = a;
			a = b;
			b = temp;
		}
		
		long m;
		while (a > 0)
		{
			m = b % a;
			b = a;
			a = m;
		}
		
		return b;
	}
	
	public static int gcd(int a, int b)
	{
		return (int) gcd((long) a, b);
	}

	public static long lcm(long a, long b)
	{
		if (a < b)
		{
			long temp = a;
			a = b;
			b = temp;
		}
		
		// Divides before multiplying to keep the intermediate small, so lcm(4, 6) is 6 * (4 / 2) =
		// 12.
		return a * (b / gcd(a, b));
	}
	
	public static int lcm(int a, int b)
	{
		return (int) lcm((long) a, b);
	}

}
