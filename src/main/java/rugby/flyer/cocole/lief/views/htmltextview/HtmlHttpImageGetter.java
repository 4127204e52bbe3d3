package rugby.flyer.cocole.lief.views.htmltextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import coil.Coil;
import coil.request.ImageRequest;
import coil.target.Target;

/**
 * Loads the pictures of html img tags from the network with Coil. Each picture starts as an empty
 * drawable in the text; when it arrives it is put in place (scaled to the text view's width when
 * {@code matchParentWidth}, or when wider than the view) and the view is laid out again.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final WeakReference<TextView> mTextView;
    private final boolean mMatchParentWidth;

    public HtmlHttpImageGetter(TextView textView, boolean matchParentWidth) {
        mTextView = new WeakReference<>(textView);
        mMatchParentWidth = matchParentWidth;
    }

    public HtmlHttpImageGetter(TextView textView) {
        this(textView, false);
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable holder = new UrlDrawable();
        TextView view = mTextView.get();
        if (view == null || source == null || source.trim().isEmpty()) {
            return holder;
        }
        Context context = view.getContext();
        ImageRequest request = new ImageRequest.Builder(context)
                .data(source.trim())
                .target(new Target() {
                    @Override
                    public void onStart(Drawable placeholder) {
                    }

                    @Override
                    public void onError(Drawable error) {
                    }

                    @Override
                    public void onSuccess(@NonNull Drawable result) {
                        TextView tv = mTextView.get();
                        if (tv == null) {
                            return;
                        }
                        int width = result.getIntrinsicWidth();
                        int height = result.getIntrinsicHeight();
                        int available = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                        if (width <= 0 || height <= 0) {
                            width = Math.max(available, 1);
                            height = width;
                        }
                        if (available > 0 && (mMatchParentWidth || width > available)) {
                            height = (int) ((long) height * available / width);
                            width = available;
                        }
                        result.setBounds(0, 0, width, height);
                        holder.setDrawable(result);
                        holder.setBounds(0, 0, width, height);
                        // Setting the text again makes the view measure the new picture size.
                        tv.setText(tv.getText());
                    }
                })
                .build();
        Coil.imageLoader(context).enqueue(request);
        return holder;
    }

    /** The place of one picture in the text, empty until the picture arrives. */
    static class UrlDrawable extends Drawable {
        private Drawable mDrawable;

        void setDrawable(Drawable drawable) {
            mDrawable = drawable;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (mDrawable != null) {
                mDrawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (mDrawable != null) {
                mDrawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
