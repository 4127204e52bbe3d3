// Stand-in for the in-house video player module (com.example.qiwan.video_player.jzvd), which no registry
// serves: only the members this SDK uses. Decoding is out of scope: this is a plain stand-in.
package com.example.qiwan.video_player.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A Jzvd with a poster (cover) image shown until playback starts and again when it stops. */
public class JzvdStd extends Jzvd {
    public ImageView posterImageView;

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(posterImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        posterImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        posterImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        posterImageView.setVisibility(View.GONE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        posterImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        posterImageView.setVisibility(View.VISIBLE);
    }
}
