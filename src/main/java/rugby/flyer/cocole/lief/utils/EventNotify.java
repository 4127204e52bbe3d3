package rugby.flyer.cocole.lief.utils;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-process event bus on LiveData: named channels ({@link #with(String)}) that deliver posted
 * values to observers on the main thread while their lifecycle is at least started. The last
 * value is kept; a sticky observer also receives the value posted before it subscribed.
 */
public final class EventNotify {

    private static final EventNotify INSTANCE = new EventNotify();

    private final Map<String, Channel> mChannels = new HashMap<>();

    private EventNotify() {
    }

    public static EventNotify getInstance() {
        return INSTANCE;
    }

    /** The channel of that name, created on first use. */
    public synchronized Channel with(String key) {
        Channel channel = mChannels.get(key);
        if (channel == null) {
            channel = new Channel();
            mChannels.put(key, channel);
        }
        return channel;
    }

    /** A posted value with its sequence number. */
    private static final class Event {
        final Object value;
        final long version;

        Event(Object value, long version) {
            this.value = value;
            this.version = version;
        }
    }

    /** One named channel. */
    public static final class Channel {
        private final MutableLiveData<Event> mData = new MutableLiveData<>();
        private long mVersion = 0;

        /**
         * Observes the channel for the owner's lifetime. With {@code sticky} the value posted
         * before subscribing (if any) is delivered too; otherwise only later ones.
         */
        public void observerSticky(LifecycleOwner owner, boolean sticky, Observer<Object> observer) {
            final long since;
            synchronized (this) {
                since = sticky ? -1 : mVersion;
            }
            mData.observe(owner, event -> {
                if (event != null && event.version > since) {
                    observer.onChanged(event.value);
                }
            });
        }

        /** Observes only values posted from now on. */
        public void observer(LifecycleOwner owner, Observer<Object> observer) {
            observerSticky(owner, false, observer);
        }

        /** Posts a value, kept for later sticky observers; callable from any thread. */
        public void postStickyData(Object value) {
            Event event;
            synchronized (this) {
                mVersion++;
                event = new Event(value, mVersion);
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mData.setValue(event);
            } else {
                mData.postValue(event);
            }
        }
    }
}
