/*
 * Turns a burst of seek bar changes into at most one getSource subscription per 300 ms, and does
 * not start a new one while the previous one is still loading. The first change schedules a
 * message, and later changes inside that window merge into it; dragging at 0, 100 and 250 ms gives
 * one subscription at 300 ms.
 */
package app.helper;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import io.reactivex.Observable;

public abstract class DebouncedSeekBarListener<T> implements SeekBar.OnSeekBarChangeListener {


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // While a subscription is still running, the request is pushed back another 300 ms
                // instead of starting a second one.
                if (loading) {
                    if (!hasMessages(1)) {
                        sendEmptyMessageDelayed(1, 300);
                    }
                } else {
                    loading = true;
                    getSource().subscribe(o -> onSuccess(o), e -> onError(e), () -> onComplete());
                }
            }
        }

        private void onComplete() {
            // The first emitted item, an error or completion each clear loading.
            loading = false;
        }

        private void onError(Throwable e) {
            loading = false;
        }

        private void onSuccess(Object o) {
            loading = false;
        }
    };

    boolean loading = false;

    public abstract Observable<T> getSource();
}
