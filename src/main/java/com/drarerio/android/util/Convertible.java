package com.drarerio.android.util;

/**
 * Base class for converting a value from one type to another. Subclasses define the conversion in
 * {@code assign(Object)}, which receives the initial value on construction, and expose the converted value
 * through {@code getConvertibleValue()}.
 */
public abstract class Convertible {

    public Convertible() {
        // assign runs before subclass field initializers, so those initializers can overwrite what
        // assign stored.
        assign(null);
    }

    public Convertible(Object object) {
        assign(object);
    }

    public abstract void assign(Object object);

    public abstract Object getConvertibleValue();
}
