// Stand-in for the in-house video player module (com.example.qiwan.video_player.jzvd), which no registry
// serves: only the members this SDK uses. Decoding is out of scope: this is a plain stand-in whose state
// machine drives whatever JZMediaInterface subclass setUp names (that class does the real playing).
package com.example.qiwan.video_player.jzvd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video view: {@link #setUp} stores the data source and engine class, {@link #startVideo()} creates
 * the engine, gives it a surface and calls prepare(); {@link #onPrepared()} starts it. A tap pauses,
 * resumes or restarts. Only one player plays at a time ({@link #CURRENT_JZVD}).
 */
public class Jzvd extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "Jzvd";

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;
    public static final int SCREEN_TINY = 2;

    public static final int STATE_IDLE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_AUTO_COMPLETE = 5;
    public static final int STATE_ERROR = 6;

    /** The player that last started; releaseAllVideos() resets it. */
    public static Jzvd CURRENT_JZVD;

    public int state = STATE_IDLE;
    public int screen = SCREEN_NORMAL;
    public JZDataSource jzDataSource;
    public Class<? extends JZMediaInterface> mediaInterfaceClass;
    public JZMediaInterface mediaInterface;
    public FrameLayout textureViewContainer;
    public TextureView textureView;
    public int videoWidth;
    public int videoHeight;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Surface surface;

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    /** Stores what to play and which engine plays it; any current playback of this view is released. */
    public void setUp(JZDataSource dataSource, int screen, Class<? extends JZMediaInterface> mediaInterfaceClass) {
        releaseMedia();
        this.jzDataSource = dataSource;
        this.screen = screen;
        this.mediaInterfaceClass = mediaInterfaceClass;
        onStateNormal();
    }

    /** Creates the engine, adds the surface and prepares; other players are reset first. */
    public void startVideo() {
        if (jzDataSource == null || mediaInterfaceClass == null) {
            Log.w(TAG, "startVideo() before setUp()");
            return;
        }
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) CURRENT_JZVD.reset();
        CURRENT_JZVD = this;
        releaseMedia();
        try {
            mediaInterface = mediaInterfaceClass.getConstructor(Jzvd.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create " + mediaInterfaceClass, e);
            onStateError();
            return;
        }
        addTextureView();
        onStatePreparing();
        mediaInterface.prepare();
    }

    /** Engine callback: the source is ready, so playback starts. */
    public void onPrepared() {
        if (!onMain(this::onPrepared)) return;
        if (mediaInterface == null || state != STATE_PREPARING) return;
        state = STATE_PREPARED;
        mediaInterface.start();
        onStatePlaying();
    }

    /** Engine callback: the end was reached; a looping source starts over. */
    public void onCompletion() {
        if (!onMain(this::onCompletion)) return;
        if (mediaInterface == null) return;
        if (jzDataSource != null && jzDataSource.looping) {
            mediaInterface.seekTo(0);
            mediaInterface.start();
            onStatePlaying();
        } else {
            onStateAutoComplete();
        }
    }

    /** Engine callback: playback failed; the engine is released. */
    public void onError(int what, int extra) {
        if (!onMain(() -> onError(what, extra))) return;
        Log.e(TAG, "onError " + what + " - " + extra);
        releaseMedia();
        onStateError();
    }

    /** Engine callback: the video's size, used to fit the surface inside the view. */
    public void onVideoSizeChanged(int width, int height) {
        if (!onMain(() -> onVideoSizeChanged(width, height))) return;
        videoWidth = width;
        videoHeight = height;
        fitTexture();
    }

    public long getCurrentPositionWhenPlaying() {
        if (mediaInterface == null) return 0;
        if (state == STATE_PLAYING || state == STATE_PAUSE || state == STATE_PREPARED) {
            return mediaInterface.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        return mediaInterface == null ? 0 : mediaInterface.getDuration();
    }

    @Override
    public void onClick(View v) {
        if (state == STATE_PLAYING) {
            mediaInterface.pause();
            onStatePause();
        } else if (state == STATE_PAUSE) {
            mediaInterface.start();
            onStatePlaying();
        } else if (state == STATE_NORMAL || state == STATE_AUTO_COMPLETE || state == STATE_ERROR) {
            startVideo();
        }
    }

    /** Stops and releases playback of this view and goes back to the normal state. */
    public void reset() {
        releaseMedia();
        if (CURRENT_JZVD == this) CURRENT_JZVD = null;
        if (jzDataSource != null) onStateNormal();
    }

    /** Resets the player that is playing, if any. */
    public static void releaseAllVideos() {
        Jzvd current = CURRENT_JZVD;
        CURRENT_JZVD = null;
        if (current != null) current.reset();
    }

    // ---- states; subclasses add their UI on top

    public void onStateNormal() { state = STATE_NORMAL; }

    public void onStatePreparing() { state = STATE_PREPARING; }

    public void onStatePlaying() { state = STATE_PLAYING; }

    public void onStatePause() { state = STATE_PAUSE; }

    public void onStateAutoComplete() { state = STATE_AUTO_COMPLETE; }

    public void onStateError() { state = STATE_ERROR; }

    // ---- internals

    private boolean onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) return true;
        mainHandler.post(r);
        return false;
    }

    private void releaseMedia() {
        JZMediaInterface media = mediaInterface;
        mediaInterface = null;
        if (media != null) {
            media.setSurface(null);
            media.release();
        }
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        videoWidth = 0;
        videoHeight = 0;
    }

    private void addTextureView() {
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (mediaInterface != null) mediaInterface.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mediaInterface != null) mediaInterface.setSurface(null);
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
        });
        textureViewContainer.addView(textureView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fitTexture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTexture();
    }

    /** Keeps the video's aspect ratio inside the view (letterboxed). */
    private void fitTexture() {
        if (textureView == null) return;
        int w = getWidth(), h = getHeight();
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            float scale = Math.min(w / (float) videoWidth, h / (float) videoHeight);
            lp.width = Math.round(videoWidth * scale);
            lp.height = Math.round(videoHeight * scale);
        }
        lp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(lp);
    }
}
