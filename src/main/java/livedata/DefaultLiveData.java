package livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * A MutableLiveData that starts with the given default value (or none).
 */
public class DefaultLiveData<T> extends MutableLiveData<T> {

    public DefaultLiveData(T value) {
        super(value);
    }

    public DefaultLiveData() {
        super();
    }
}
