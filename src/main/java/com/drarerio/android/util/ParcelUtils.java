/*
 * Copies a Parcelable by writing it to a temporary Parcel, rewinding, and rebuilding it through
 * the class's static CREATOR field, which is found by reflection.
 */
package com.drarerio.android.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import java.lang.reflect.Field;

public final class ParcelUtils {

    private ParcelUtils() {}

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T clone(T original) {
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The rewind is required: after writing, the position sits at the end, so createFromParcel
        // would find no data.
        parcel.setDataPosition(0);
        try {
            // getDeclaredField searches only the runtime class itself. A subclass that inherits
            // CREATOR without declaring its own therefore ends in NoSuchFieldError.
            final Field creatorField = original.getClass().getDeclaredField("CREATOR");
            final Creator<T> creator = (Creator<T>)creatorField.get(null);

            if (creator != null) {
                return creator.createFromParcel(parcel);
            } else {
                throw new IllegalArgumentException("CREATOR is missing.");
            }
        } catch (NoSuchFieldException e) {
            throw new NoSuchFieldError("CREATOR is missing.");
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError("CREATOR must be public");
        } finally {
            // Once the try block is entered, the parcel is recycled after createFromParcel
            // finishes or any of the errors is thrown.
            parcel.recycle();
        }
    }
}
