/*
 * Contract for views that report selection changes to registered listeners, passing the old and
 * the new selection.
 */
package com.drarerio.android.widget;

import androidx.annotation.NonNull;

public interface ViewSelectable {

    void addSelectionChangedListener(@NonNull OnSelectionChangedListener listener);

    void removeSelectionChangedListener(@NonNull OnSelectionChangedListener listener);

    interface OnSelectionChangedListener {

        void onSelectionChanged(int oldSelection, int newSelection);

    }

}
