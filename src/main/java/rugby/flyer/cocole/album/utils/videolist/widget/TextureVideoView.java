/*
 * Plays one video path into the view's own texture through a MediaPlayer that is created lazily
 * and dropped when the path changes, stop() runs or the surface goes away. mWantPlay records that
 * playback was asked for, so openVideo is tried from both start() and onSurfaceTextureAvailable,
 * and only the call that finds path, surface and request together builds a player. Every teardown
 * goes through release(), which clears mMediaPlayer before resetting, so callbacks from an old
 * player see themselves as stale.
 */
package rugby.flyer.cocole.album.utils.videolist.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video file or URL with MediaPlayer. start() before the surface
 * exists is remembered and runs once the surface is available; the view fades in when the first
 * frame is ready and loops the video.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mPath;
    private boolean mWantPlay;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        // The same path with a live player keeps the current playback; anything else drops the
        // player. mWantPlay is left as it is, so a new path only opens on the next start() or
        // surface creation.
        if (path != null && path.equals(mPath) && mMediaPlayer != null) return;
        release();
        mPath = path;
    }

    public void start() {
        mWantPlay = true;
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) mMediaPlayer.start();
            return;
        }
        openVideo();
    }

    public void stop() {
        mWantPlay = false;
        release();
        // Hidden again so that the next prepared player fades in from transparent.
        setAlpha(0f);
    }

    public boolean isPlaying() {
        try {
            // isPlaying can throw IllegalStateException on a player in the wrong state; that
            // counts as not playing.
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void openVideo() {
        if (mPath == null || mSurface == null || !mWantPlay) return;
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setDataSource(mPath);
            player.setSurface(mSurface);
            player.setLooping(true);
            player.setOnPreparedListener(mp -> {
                // Ignores a player that release() or a newer openVideo has already replaced.
                if (mMediaPlayer != mp) return;
                // If stop() came in during preparation, the prepared player is left unstarted.
                if (mWantPlay) {
                    mp.start();
                    animate().alpha(1f).setDuration(200).start();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "play error " + what + "/" + extra + " " + mPath);
                release();
                // Returning true marks the error as handled, so MediaPlayer does not go on to
                // report completion.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "openVideo failed: " + mPath, e);
            release();
        }
    }

    private void release() {
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                Log.w(TAG, "release", e);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once the player
        // and the Surface built on it are gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the request keeps a later surface from restarting playback on its own.
        mWantPlay = false;
        release();
    }
}
