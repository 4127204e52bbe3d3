/*
 * Builds one album list that holds both images and videos. It runs the image reader and then the
 * video reader over the same folder map and the same combined folder. Because the map is keyed by
 * bucket name, images and videos from one bucket end up in a single folder. The combined folder
 * comes first and is checked. The rest follow in HashMap order, so their order is not fixed.
 */
package rugby.flyer.cocole.album.media_reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.album.bean.AlbumFolder;
import rugby.flyer.cocole.album.bean.FunctionBean;
import rugby.flyer.cocole.album.global.AlbumAppGlobals;

public class AllMediaReader implements AlbumMediaReader {
    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mTempAlbumFolderMap, AlbumFolder albumFolder) {

    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mTempAlbumFolderMap = new HashMap<>();
        AlbumFolder albumFolder = new AlbumFolder();
        albumFolder.setChecked(true);
        albumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.unity_album_all_images_videos));

        AlbumMediaReader imageMediaReader = new ImageMediaReader();
        imageMediaReader.scanMediaFile(mTempAlbumFolderMap,albumFolder);
        AlbumMediaReader videoMediaReader = new VideoMediaReader();
        // The video reader is created without withFunctionBean, so its filters are not applied and
        // no video is hidden or disabled here.
        videoMediaReader.scanMediaFile(mTempAlbumFolderMap,albumFolder);

        // Converts.
        List<AlbumFolder> mAlbumFolderList = new ArrayList<>();

        // All images and videos.
        Collections.sort(albumFolder.getAlbumFiles());
        // The combined folder always comes first, even when no media was found and it is empty.
        mAlbumFolderList.add(albumFolder);

        // Fill other data.
        for (Map.Entry<String, AlbumFolder> entry : mTempAlbumFolderMap.entrySet()) {
            AlbumFolder folder = entry.getValue();
            // Each folder's files are sorted by AlbumFile's natural order.
            Collections.sort(folder.getAlbumFiles());
            mAlbumFolderList.add(folder);
        }
        return mAlbumFolderList;
    }
    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean bean){
        return this;
    }
}
