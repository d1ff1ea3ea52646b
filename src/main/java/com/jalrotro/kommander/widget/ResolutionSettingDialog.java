package com.jalrotro.kommander.widget;

import android.app.Dialog;

/**
 * Main resolution dialog plus an inner advanced dialog; each has its own view binding class.
 */
public class ResolutionSettingDialog extends Dialog {
    protected ResolutionSettingDialog() {
        super(null);
    }

    static class ResolutionAdvanceDialog extends Dialog {
        protected ResolutionAdvanceDialog() {
            super(null);
        }
    }
}
