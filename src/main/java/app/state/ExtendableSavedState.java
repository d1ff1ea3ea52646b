/*
 * A saved-state parcelable that carries a map from string keys to Bundles alongside the superclass
 * state. writeToParcel writes the entry count, then all keys as one string array, then all bundles
 * as one typed array in the same index order. The private constructor reads them back in that
 * order and pairs them by index to rebuild the map. The CREATOR's loader-aware variant passes the
 * class loader to the superclass.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    /**
     * Public and mutable, so callers add or read their entries directly on this map.
     */
    public final SimpleArrayMap<String, Bundle> states;



    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);

        int size = in.readInt();
        // The arrays are sized from the written count, because readStringArray and readTypedArray
        // fill an existing array whose length must match what was written.
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);

        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }



    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Keys and values are copied into parallel arrays by index, so keys[i] always pairs with
        // states[i] when the parcel is read back.
        int size = states.size();
        out.writeInt(size);

        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }

        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }
}
