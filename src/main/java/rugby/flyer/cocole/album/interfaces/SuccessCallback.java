/*
 * Receives the list of album files that the user picked.
 */
package rugby.flyer.cocole.album.interfaces;

import java.util.List;

import rugby.flyer.cocole.album.bean.AlbumFile;

public interface SuccessCallback {
    void onSuccess(List<AlbumFile> result);
}
