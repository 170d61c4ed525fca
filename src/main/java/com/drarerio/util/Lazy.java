package com.drarerio.util;

public class Lazy<T>
{
	private Initializer<T> initializer;
	private Object _value = null;

	public Lazy(Initializer<T> initializer)
	{
		this.initializer = initializer;
	}

	@SuppressWarnings("unchecked")
	public T getValue()
	{
		// After the first call the initializer is released, and a null initializer marks the value
		// as set.
		synchronized (this)
		{
			if (initializer != null)
			{
				_value = initializer.invoke();
				initializer = null;
			}
			return (T) _value;
		}
	}

	public interface Initializer<T>
	{
		T invoke();
	}
}
