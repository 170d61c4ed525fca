package com.drarerio.util;

import com.drarerio.android.util.Convertible;

import java.util.Locale;

/**
 * Used to provide version management for software and the like. It is somewhat generalized to permit best usage as possible. Customizable version, major up to revision components, ability to compare versions, and more.
 */
public class Version extends Convertible
{
	private int major;
	private int minor;
	private int build;
	private int revision;
	
	public int getMajor()
	{
		return major;
	}

	public void setMajor(int value)
	{
		this.major = value;
	}

	public int getMinor()
	{
		return minor;
	}

	public void setMinor(int value)
	{
		this.minor = value;
	}

	public int getBuild()
	{
		return build;
	}

	public void setBuild(int value)
	{
		this.build = value;
	}

	public int getRevision()
	{
		return revision;
	}

	public void setRevision(int value)
	{
		this.revision = value;
	}

	public Version(String version) throws IllegalArgumentException
	{
		parse(version);
	}

	public Version(int major)
	{
		this(major, 0, 0, 0);
	}

	public Version(int major, int minor)
	{
		this(major, minor, 0, 0);
	}

	public Version(int major, int minor, int build)
	{
		this(major, minor, build, 0);
	}

	public Version(int major, int minor, int build, int revision)
	{
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.revision = revision;
	}

	public int compare(Version other)
	{
		return compare(other.major, other.minor, other.build, other.revision);
	}

	public int compare(int major)
	{
		return compare(major, 0, 0, 0);
	}

	public int compare(int major, int minor)
	{
		return compare(major, minor, 0, 0);
	}

	public int compare(int major, int minor, int build)
	{
		return compare(major, minor, build, 0);
	}

	/**
	 * Components are compared major first. The sign gives the order, and the size is the gap in
	 * the first differing component: 1.2 against 1.5 gives -3.
	 */
	public int compare(int major2, int minor2, int build2, int revision2)
	{
		int diff;
		if (this.major == major2)
		{
			if (this.minor == minor2)
			{
				if (this.build == build2)
				{
					if (this.revision == revision2)
						diff = 0;
					else
						diff = this.revision - revision2;
				}
				else
				{
					diff = this.build - build2;
				}
			}
			else
			{
				diff = this.minor - minor2;
			}
		}
		else
		{
			diff = this.major - major2;
		}
		
		return diff;
	}

	/**
	 * Returns the full or complete Version value. Less components are zeroed.
	 * Having less components return zeros at the end (rightmost).
	 * @return full or complete string value of this Version.
	 */
	public String getFullName()
	{
		return String.format(Locale.ENGLISH, "%d.%d.%d.%d", major, minor, build, revision);
	}

	/**
	 * Evaluate a string and get the Version value. Evaluation is strict. Major value is required, while the rest are from left to right, forming in a hierarchical order.
	 * The hierarchical order is as follows:<br/><li>While the rest are optional, yet are meant to forming a hierarchical order.<br/>
	 * <pre>{@code major->minor->build->revision}</pre>
	 * Major version levels:
	 * <li>major</li>
	 * <pre>{@code major}</pre>
	 * <li>minor</li>
	 * <pre>{@code major.minor}</pre>
	 * <li>build</li>
	 * <pre>{@code major.minor.build}</pre>
	 * <li>revision</li>
	 * <pre>{@code major.minor.build.revision}</pre>
	 * @param version the version string to evaluate.
	 */
	public void parse(String version)
	{
		try
		{
			// split drops trailing empty parts, so "1.2." reads as 1.2. Only a string of dots
			// gives zero parts. An empty string gives one empty part, which parseInt rejects.
			String[] values = version.split("\\.");
			if (values.length > 0)
			{
				this.major = Integer.parseInt(values[0]);
				// Parts past the fourth are ignored. Parts that are absent are set to zero,
				// and a failure partway leaves the earlier components already overwritten.
				if (values.length > 1)
				{
					this.minor = Integer.parseInt(values[1]);
					if (values.length > 2)
					{
						this.build = Integer.parseInt(values[2]);
						
						if (values.length > 3)
							this.revision = Integer.parseInt(values[3]);
						else
							this.revision = 0;
					}
					else
					{
						this.build = 0;
						this.revision = 0;
					}
				}
				else
				{
					this.minor = 0;
					this.build = 0;
					this.revision = 0;
				}
			}
			else
			{
				throw new IllegalArgumentException("Invalid version. " + version);
			}
		}
		catch (NumberFormatException ex)
		{
			// A NumberFormatException is rethrown as IllegalArgumentException with the input
			// string. A null string throws NullPointerException from split, outside this wrapping.
			throw new IllegalArgumentException("Invalid version. " + version, ex);
		}
	}
	
	@Override
	public String toString()
	{
		return getFullName();
	}

	/**
	 *
	 * @param value String value format of a Version.
	 */
	public Version(Object value) {
		super(value);
	}

	@Override
	public void assign(Object value) {
		if (value == null) {
			this.major = 0;
			this.minor = 0;
			this.build = 0;
			this.revision = 0;
		}
		else if (value instanceof String) {
			parse((String) value);
		}
		else {
			throw new UnsupportedOperationException("Support only String.");
		}
	}

	@Override
	public Object getConvertibleValue() {
		return toString();
	}
}
