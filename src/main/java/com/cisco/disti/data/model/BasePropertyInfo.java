/*
 * Base for parcelable property values keyed by an id of type T. Each subclass supplies a display
 * label and a getNoneValue result, which getNone reads through reflection.
 */
package com.cisco.disti.data.model;

import android.os.Parcelable;

import com.cisco.analytics.Analytics;

import java.lang.reflect.Constructor;

public abstract class BasePropertyInfo<T> implements Parcelable {
    private static final String LOG_TAG = BasePropertyInfo.class.getSimpleName();

    private T id;

    public T getId() {
        return id;
    }

    public void setId(T id) {
        this.id = id;
    }

    public abstract String getPropertyLabel();

    public abstract T getNoneValue();

    /**
     * Builds a throwaway instance through the type's public no-argument constructor and returns
     * its getNoneValue. A missing constructor or a failed instantiation is logged and rethrown as
     * RuntimeException. For example, getNone(CommunicationLanguage.class) returns null.
     */
    public static  <V, T extends BasePropertyInfo<V>> V getNone(Class<T> propertyInfoType) {
        Constructor<T> ctor;
        try {
            ctor = propertyInfoType.getConstructor();
        } catch (NoSuchMethodException e) {
            Analytics.logError(LOG_TAG, "Cannot getString constructor.", e);
            throw new RuntimeException(e);
        }

        try {
            return ctor.newInstance().getNoneValue();
        } catch (Exception e) {
            Analytics.logError(LOG_TAG, "Cannot new instance.", e);
            throw new RuntimeException(e);
        }
    }
}
