package rugby.flyer.cocole.album.bean;

/**
 * A rule over one attribute of a media file; returning true excludes the file.
 */
public interface Filter<T> {

    boolean filter(T attributes);
}
