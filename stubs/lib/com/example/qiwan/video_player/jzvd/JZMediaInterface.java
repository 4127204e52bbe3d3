// Stand-in for the in-house video player module (com.example.qiwan.video_player.jzvd), which no registry
// serves: only the members this SDK uses. Decoding is out of scope: this is a plain stand-in.
package com.example.qiwan.video_player.jzvd;

import android.view.Surface;

/**
 * The engine behind a {@link Jzvd}. A subclass needs a public constructor taking the Jzvd (the player
 * creates it by reflection from the class given to setUp), plays {@code jzvd.jzDataSource.getCurrentUrl()},
 * and reports back through {@link Jzvd#onPrepared()}, {@link Jzvd#onCompletion()},
 * {@link Jzvd#onError(int, int)} and {@link Jzvd#onVideoSizeChanged(int, int)}.
 */
public abstract class JZMediaInterface {
    public final Jzvd jzvd;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    /** Starts loading the data source; call jzvd.onPrepared() when ready. */
    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void seekTo(long timeMs);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float leftVolume, float rightVolume);

    /** The surface of the player's TextureView, or null when it goes away. */
    public abstract void setSurface(Surface surface);
}
