/*
 * Contract for scanning device media into a list of folders, with an optional FunctionBean that a
 * reader can use for filtering.
 */
package rugby.flyer.cocole.album.media_reader;

import java.util.List;
import java.util.Map;

import rugby.flyer.cocole.album.bean.AlbumFolder;
import rugby.flyer.cocole.album.bean.FunctionBean;

public interface AlbumMediaReader {
    void scanMediaFile(Map<String, AlbumFolder> mTempAlbumFolderMap, AlbumFolder albumFolder);

    List<AlbumFolder> getAllMediaFile();

    AlbumMediaReader withFunctionBean(FunctionBean bean);
}
