package rugby.flyer.cocole.album.bean;

import androidx.annotation.NonNull;

/**
 * One image or video read from MediaStore (or a network video handed in for preview).
 * Two files are the same file when their paths are equal; sorting puts the newest first.
 */
public class AlbumFile implements Comparable<AlbumFile> {

    /** 1 = image, 2 = video. */
    private int mediaType;
    private String path;
    private String bucketName;
    private String mimeType;
    /** Seconds since the epoch, as MediaStore stores date_added. */
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    /** Video length in milliseconds. */
    private long duration;
    private boolean isChecked;
    private boolean isDisable;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    /**
     * True when the path is a file on this device rather than an http(s) address.
     */
    public boolean isFromLocal() {
        if (path == null) return true;
        String lower = path.toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }

    /** Newest first. */
    @Override
    public int compareTo(@NonNull AlbumFile o) {
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumFile)) return false;
        String other = ((AlbumFile) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
