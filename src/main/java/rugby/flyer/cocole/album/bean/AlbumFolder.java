/*
 * Holds a folder's name, its files in the order they were added, and a checked flag that
 * AlbumFolderFragment sets on the current folder. The file list is final and handed out as is, so
 * callers change it in place.
 */
package rugby.flyer.cocole.album.bean;

import java.util.ArrayList;

/**
 * A named group of media files: the "all" folder or one MediaStore bucket.
 */
public class AlbumFolder {

    private String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    private boolean isChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
