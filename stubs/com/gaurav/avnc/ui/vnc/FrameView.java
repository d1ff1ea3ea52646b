// Stand-in for the VNC client's frame view (com.gaurav.avnc, not served): a plain view where the remote screen would be drawn.
package com.gaurav.avnc.ui.vnc;

import android.content.Context;
import android.view.View;

public class FrameView extends View {
    public FrameView(Context context) {
        super(context);
    }
}
