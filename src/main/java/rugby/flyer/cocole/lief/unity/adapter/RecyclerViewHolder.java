package rugby.flyer.cocole.lief.unity.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.lief.utils.ImgExt;

/**
 * The SDK's list row holder: BRVAH's holder whose setters return this type, so they chain, plus
 * visibility, selection and network image setters.
 */
public class RecyclerViewHolder extends BaseViewHolder {

    public RecyclerViewHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public RecyclerViewHolder setText(int viewId, CharSequence value) {
        super.setText(viewId, value);
        return this;
    }

    @Override
    public RecyclerViewHolder setText(int viewId, int strId) {
        super.setText(viewId, strId);
        return this;
    }

    @Override
    public RecyclerViewHolder setImageResource(int viewId, int imageResId) {
        super.setImageResource(viewId, imageResId);
        return this;
    }

    @Override
    public RecyclerViewHolder setVisible(int viewId, boolean isVisible) {
        super.setVisible(viewId, isVisible);
        return this;
    }

    @Override
    public RecyclerViewHolder setGone(int viewId, boolean isGone) {
        super.setGone(viewId, isGone);
        return this;
    }

    @Override
    public RecyclerViewHolder setEnabled(int viewId, boolean isEnabled) {
        super.setEnabled(viewId, isEnabled);
        return this;
    }

    @Override
    public RecyclerViewHolder setBackgroundResource(int viewId, int backgroundRes) {
        super.setBackgroundResource(viewId, backgroundRes);
        return this;
    }

    /** VISIBLE when true, GONE otherwise. */
    public RecyclerViewHolder setViewVisible(int viewId, boolean visible) {
        View view = getViewOrNull(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /** Sets the view's selected state (its selector drawables follow it). */
    public RecyclerViewHolder setViewSelect(int viewId, boolean selected) {
        View view = getViewOrNull(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    /** Loads a network image (an avatar, an icon) with a placeholder while it loads. */
    public RecyclerViewHolder setImageNetUrl(int viewId, String url) {
        View view = getViewOrNull(viewId);
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            ImgExt.netUrl(image, url, null, R.drawable.unity_lief_img_placeholder);
        }
        return this;
    }

    /**
     * Loads a network picture as it is, without placeholder; a video address shows one of the
     * video's frames.
     */
    public RecyclerViewHolder setImageNetUrlNor(int viewId, String url) {
        View view = getViewOrNull(viewId);
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (ImgExt.isVideoUrl(url)) {
                ImgExt.netVideoUrl(image, url);
            } else {
                ImgExt.netUrl(image, url);
            }
        }
        return this;
    }
}
