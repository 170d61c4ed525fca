/*
 * Converts byte, int, long and byte-array values to lowercase hex digits held in one buffer, and
 * parses that buffer back into numbers or bytes. Each setValue overload clears the buffer and then
 * writes one nibble at a time, from the most significant down. The to* readers take the rightmost
 * digits through getValueString, so a wider buffer is cut from the left and a shorter one is read
 * as it is. An instance can be reused because every setValue starts from an empty buffer.
 */
package com.drarerio.util;

import java.util.Locale;

public class Hex
{
	private final StringBuilder mData;
	
	public Hex()
	{
		mData = new StringBuilder();
	}
	
	public Hex(byte value)
	{
		this();
		setValue(value);
	}
	
	public Hex(int value)
	{
		this();
		setValue(value);
	}
	
	public Hex(long value)
	{
		this();
		setValue(value);
	}
	
	public Hex(byte[] value)
	{
		this();
		setValue(value);
	}
	
	public void setValue(byte value)
	{
		mData.setLength(0);
		
		// Shifts by 4 and then 0, giving two digits, so 0x3C appends '3' then 'c'. The mask keeps
		// one nibble, so the sign extension of a negative byte never leaks in.
		for (int i = 4; i >= 0; i -= 4)
			mData.append(convertToHexChar((byte) (value >>> i & 0xF)));
	}
	
	public void setValue(int value)
	{
		mData.setLength(0);
		
		// Writes eight nibbles from bit 28 down, leading zeros included, so 255 becomes 000000ff.
		for (int i = 28; i >= 0; i -= 4)
			mData.append(convertToHexChar((byte) (value >>> i & 0xF)));
	}
	
	public void setValue(long value)
	{
		mData.setLength(0);
		
		for (int i = 60; i >= 0; i -= 4)
			mData.append(convertToHexChar((byte) (value >>> i & 0xF)));
	}
	
	public void setValue(byte[] value)
	{
		mData.setLength(0);
		
		for (byte n : value)
		{
			for (int i = 4; i >= 0; i -= 4)
				mData.append(convertToHexChar((byte) (n >>> i & 0xF)));
		}
	}
	
	public byte toByte()
	{
		byte retval = 0;

		String hex = getValueString(2);
		int i = 0;
		while (i < hex.length())
		{
			byte n = convertToByte(hex.charAt(i));
			// Each digit shifts the total left one nibble: "ff" gives 0x0f and then 0xff, which
			// the cast turns into -1.
			retval = (byte) (retval << 4 | n);
			
			i++;
		}

		return retval;
	}
	
	public int toInt()
	{
		int retval = 0;
		
		String hex = getValueString(8);
		int i = 0;
		while (i < hex.length())
		{
			byte n = convertToByte(hex.charAt(i));
			retval = retval << 4 | n;
			
			i++;
		}
		
		return retval;
	}

	public long toLong()
	{
		long retval = 0;
		
		String hex = getValueString(16);
		int i = 0;
		while (i < hex.length())
		{
			byte n = convertToByte(hex.charAt(i));
			retval = retval << 4 | n;
			
			i++;
		}
		
		return retval;
	}

	public byte[] toByteArray()
	{
		int count = mData.length();
		// Rounds an odd digit count up to the next even number, for example 5 to 6. getValueString
		// then pads the front with a zero so every byte gets two digits.
		if (count % 2 != 0)
			count = (int) Math.ceil((double) count / 2) * 2;
		
		String hex = getValueString(count, true);
		byte[] retval = new byte[count / 2];
		
		int i = 0, j = 0;
		while (i < retval.length)
		{
			// first hex char
			byte b1 = convertToByte(hex.charAt(j++));
			b1 <<= 4;
			
			// second hex char
			byte b2 = convertToByte(hex.charAt(j++));
			
			retval[i] = (byte) (b1 | b2);
			
			i++;
		}

		return retval;
	}
	
	public String getValueString(int fieldWidth)
	{
		return getValueString(fieldWidth, false);
	}
	
	public String getValueString(int fieldWidth, boolean autoPadding)
	{
		int count = mData.length();
		
		String retval;
		if (count > fieldWidth)
		{
			// With too many digits, keeps only the rightmost fieldWidth, so width 2 of 000000ff
			// gives ff.
			retval = mData.substring(count - fieldWidth, count);
		}
		else
		{
			retval = mData.toString();
			
			if (autoPadding && count < fieldWidth)
				retval = String.format(String.format(Locale.ENGLISH, "%%%ds", fieldWidth), mData.toString()).replace(' ', '0');
		}
		
		return retval;
	}
	
	@Override
	public String toString()
	{
		return mData.toString();
	}
	
	public static String toString(byte value)
	{
		return new Hex(value).toString();
	}
	
	public static String toString(byte value, int fieldWidth, boolean autoPadding)
	{
		return new Hex(value).getValueString(fieldWidth, autoPadding);
	}
	
	public static String toString(int value)
	{
		return new Hex(value).toString();
	}
	
	public static String toString(int value, int fieldWidth, boolean autoPadding)
	{
		return new Hex(value).getValueString(fieldWidth, autoPadding);
	}
	
	public static String toString(long value)
	{
		return new Hex(value).toString();
	}
	
	public static String toString(long value, int fieldWidth, boolean autoPadding)
	{
		return new Hex(value).getValueString(fieldWidth, autoPadding);
	}

	public static String toString(byte[] value)
	{
		return new Hex(value).toString();
	}
	
	public static String toString(byte[] value, int fieldWidth, boolean autoPadding)
	{
		return new Hex(value).getValueString(fieldWidth, autoPadding);
	}
	
	private byte convertToByte(char ch)
	{
		// Maps only digits and lowercase a to f, the same set that convertToHexChar writes.
		return (byte) (ch >= '0' && ch <= '9' ? ch - '0' : ch - 'a' + 10);
	}
	
	private char convertToHexChar(byte n)
	{
		return (char) (n >= 0 && n <= 9 ? n + '0' : n - 10 + 'a');
	}
}
