package app.util;

import android.widget.CompoundButton;

import androidx.databinding.InverseBindingListener;

public final class ListenerUtil {
    private ListenerUtil() {
    }

    /**
     * Sets a checked-change listener that calls the given listener first and then tells the
     * binding that the checked state changed.
     */
    public static void trackListeners(CompoundButton view, final CompoundButton.OnCheckedChangeListener listener,
                                      final InverseBindingListener attrChange) {
        if (attrChange == null) {
            view.setOnCheckedChangeListener(listener);
        } else {
            view.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                attrChange.onChange();
            });
        }
    }
}
