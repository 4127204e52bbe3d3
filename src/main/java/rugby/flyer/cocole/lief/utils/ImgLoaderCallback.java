package rugby.flyer.cocole.lief.utils;

/**
 * Result of one image load started by the image helpers ({@code netUrl},
 * {@code XQuickViewHolder.setImgNet}).
 */
public interface ImgLoaderCallback {

    void onSuccess();

    void onError(Exception e);
}
