/*
 * Two plain Android dialogs, an outer one and a package-visible nested one, each passing its
 * context straight to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

public class ResolutionSettingDialog extends Dialog {
    protected ResolutionSettingDialog(Context context) {
        super(context);
    }

    static class ResolutionAdvanceDialog extends Dialog {
        protected ResolutionAdvanceDialog(Context context) {
            super(context);
        }
    }
}
