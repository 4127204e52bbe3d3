/*
 * Reads every row from the MediaStore external video table and turns each row into an AlbumFile
 * with media type 2 and a duration. If withFunctionBean was given a FunctionVideoBean, its size,
 * MIME type and duration filters are checked for each file. A file that matches any filter is
 * marked disabled, and it is skipped entirely when filter visibility is off. The files that are
 * kept go into both the combined folder and a per-bucket folder in the shared map. getAllMediaFile
 * makes fresh containers, scans, sorts each folder, and puts the combined folder first.
 */
package rugby.flyer.cocole.album.media_reader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.album.bean.AlbumFile;
import rugby.flyer.cocole.album.bean.AlbumFolder;
import rugby.flyer.cocole.album.bean.Filter;
import rugby.flyer.cocole.album.bean.FunctionBean;
import rugby.flyer.cocole.album.bean.FunctionVideoBean;
import rugby.flyer.cocole.album.global.AlbumAppGlobals;

public class VideoMediaReader implements AlbumMediaReader {

    /**
     * Set by withFunctionBean; while it is null no filter runs and every video is kept and
     * enabled.
     */
    private FunctionVideoBean mVideoBean;
    /**
     * The order of this array fixes the cursor indices 0 to 7 read in scanMediaFile, with duration
     * last at index 7.
     */
    private static final String[] VIDEOS = new String[]{
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION
    };
    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mTempAlbumFolderMap, AlbumFolder albumFolder) {
        ContentResolver contentResolver = AlbumAppGlobals.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,VIDEOS,null,null,null);
        // A null cursor returns early, so the map and the combined folder are left untouched.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {

            String mVideoPath = cursor.getString(0);
            String mBucketName = cursor.getString(1);
            String mMimeType = cursor.getString(2);
            long mAddDate = cursor.getLong(3);
            float mLatitude = cursor.getFloat(4);
            float mLongitude = cursor.getFloat(5);
            long mSize = cursor.getLong(6);
            long mDuration = cursor.getLong(7);

            // Becomes true only when a filter matches and visibility is off; once true, no later
            // check in this row resets it.
            boolean hidden = false;
            AlbumFile videoFile = new AlbumFile();
            // 2 = video
            videoFile.setMediaType(2);
            videoFile.setPath(mVideoPath);
            videoFile.setBucketName(mBucketName);
            videoFile.setMimeType(mMimeType);
            videoFile.setAddDate(mAddDate);
            videoFile.setLatitude(mLatitude);
            videoFile.setLongitude(mLongitude);
            videoFile.setSize(mSize);
            videoFile.setDuration(mDuration);

            // The three filters are checked one after another; a match from any one of them is
            // enough, and a later non-match does not undo it.
            if (mVideoBean != null) {
                Filter<Long> videoSizeFilter = mVideoBean.getVideoSizeFilter();
                boolean mIsVisibility = mVideoBean.getFilterVisibility();
                // 视频大小筛选规则。
                if (videoSizeFilter != null && videoSizeFilter.filter(mSize)) {
                    if (!mIsVisibility) hidden = true;
                    videoFile.setDisable(true);
                }
                // 视频类型过滤规则。
                Filter<String> videoTypeFilter = mVideoBean.getVideoTypeFilter();
                if (videoTypeFilter != null && videoTypeFilter.filter(mMimeType)) {
                    if (!mIsVisibility) hidden = true;
                    videoFile.setDisable(true);
                }
                // 视频时长筛选规则。
                Filter<Long> videoDurationFilter = mVideoBean.getVideoDurationFilter();
                if (videoDurationFilter != null && videoDurationFilter.filter(mDuration)) {
                    if (!mIsVisibility) hidden = true;
                    videoFile.setDisable(true);
                }
            }
            // Only files that are not hidden reach the folders, so hidden videos are missing from
            // both the combined folder and their bucket folder.
            if (!hidden) {
                albumFolder.addAlbumFile(videoFile);

                // Find parent directory.
                AlbumFolder parentFolder = mTempAlbumFolderMap.get(mBucketName);
                if (parentFolder != null) {
                    parentFolder.addAlbumFile(videoFile);
                } else {
                    parentFolder = new AlbumFolder();
                    parentFolder.setName(mBucketName);
                    parentFolder.addAlbumFile(videoFile);
                    mTempAlbumFolderMap.put(mBucketName, parentFolder);
                }
            }
        }

        cursor.close();
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {

        Map<String, AlbumFolder> mTempAlbumFolderMap = new HashMap<>();
        AlbumFolder albumFolder = new AlbumFolder();
        albumFolder.setChecked(true);
        albumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.unity_album_all_videos));
        // Runs with whatever bean withFunctionBean last set, so call it before this method for
        // filters to apply.
        scanMediaFile(mTempAlbumFolderMap,albumFolder);
        // Converts.
        List<AlbumFolder> mAlbumFolderList = new ArrayList<>();

        // All videos.
        Collections.sort(albumFolder.getAlbumFiles());
        // The combined all-videos folder is always first; the bucket folders follow in HashMap
        // order.
        mAlbumFolderList.add(albumFolder);

        // Fill other data.
        for (Map.Entry<String, AlbumFolder> entry : mTempAlbumFolderMap.entrySet()) {
            AlbumFolder folder = entry.getValue();
            Collections.sort(folder.getAlbumFiles());
            mAlbumFolderList.add(folder);
        }
        return mAlbumFolderList;
    }
    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean bean){
        // A bean that is not a FunctionVideoBean throws ClassCastException here; passing null
        // clears the filters.
        mVideoBean = (FunctionVideoBean) bean;
        return this;
    }
}
