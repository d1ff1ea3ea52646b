/*
 * Turns bar taps into synthetic KeyEvents for the target. metaState is a bit mask of held
 * modifiers that every sent event carries, so a modifier toggled on applies to later key clicks
 * until it is toggled off.
 */
package app.insets;

import android.view.KeyEvent;

/**
 * Model of the extra-keys bar: a key button sends its key (down, then up) to the target with the
 * modifier keys that are held; a modifier toggle presses or releases its key.
 */
public class Settings {
    private final KeyEvent.Callback target;
    private int metaState;

    public Settings(KeyEvent.Callback target) {
        this.target = target;
    }

    public void handleClick(int keyCode) {
        send(KeyEvent.ACTION_DOWN, keyCode);
        send(KeyEvent.ACTION_UP, keyCode);
    }

    /**
     * Example: checking KEYCODE_SHIFT_RIGHT sets META_SHIFT_ON and META_SHIFT_RIGHT_ON, and a
     * later letter click is sent with shift held. Unchecking clears both bits. A key outside
     * metaFlag's cases gets flag 0 and only sends its down or up event.
     */
    public void handleCheckedChange(int keyCode, boolean checked) {
        int flag = metaFlag(keyCode);
        if (checked) {
            metaState |= flag;
            send(KeyEvent.ACTION_DOWN, keyCode);
        } else {
            metaState &= ~flag;
            send(KeyEvent.ACTION_UP, keyCode);
        }
    }

    private void send(int action, int keyCode) {
        // metaState is read when the event is built and the mask is updated before send. As a
        // result, a modifier's own down event already carries its bit and its up event no longer
        // does. Event time, down time and repeat count are all 0.
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, metaState);
        if (action == KeyEvent.ACTION_DOWN) {
            target.onKeyDown(keyCode, event);
        } else {
            target.onKeyUp(keyCode, event);
        }
    }

    private static int metaFlag(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return KeyEvent.META_ALT_ON | KeyEvent.META_ALT_RIGHT_ON;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_RIGHT_ON;
            case KeyEvent.KEYCODE_META_LEFT:
                return KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON;
            default:
                return 0;
        }
    }
}
