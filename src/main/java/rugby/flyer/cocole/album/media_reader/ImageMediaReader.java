/*
 * Reads every image row from the MediaStore external images table and turns each row into an
 * AlbumFile with media type 1. scanMediaFile adds each file twice, to a combined folder passed in
 * and to a per-bucket folder kept in a map keyed by bucket name. So the same AlbumFile object
 * appears in two folders. getAllMediaFile makes a fresh map and a checked combined folder, scans
 * into them, sorts each folder, and returns the combined folder followed by the bucket folders.
 * AllMediaReader calls scanMediaFile directly, so it can share one map and combined folder with
 * the video reader.
 */
package rugby.flyer.cocole.album.media_reader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.album.bean.AlbumFile;
import rugby.flyer.cocole.album.bean.AlbumFolder;
import rugby.flyer.cocole.album.bean.FunctionBean;
import rugby.flyer.cocole.album.global.AlbumAppGlobals;

public class ImageMediaReader implements AlbumMediaReader {

    private static final         String   TAG    = "ImageMediaReader";
    /**
     * The column order here fixes the cursor indices read below: index 0 is the path, 1 the
     * bucket, 2 the MIME type, 3 the date added, 4 and 5 the latitude and longitude, 6 the size.
     */
    private static final String[] IMAGES = new String[]{"_data", "bucket_display_name",
            "mime_type","date_added","latitude","longitude","_size"};

    /**
     * 展示所有图片
     *
     */
    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mTempAlbumFolderMap, AlbumFolder albumFolder) {
        ContentResolver contentResolver = AlbumAppGlobals.getContext().getContentResolver();
        // No selection, arguments or sort order are given, so every image row is returned in
        // whatever order the provider uses.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES,
                null,null,null);
        // A null cursor ends the scan and leaves the map and the combined folder unchanged.
        if ( cursor == null ) {
            Log.d(TAG, "scanMediaFile: cursor == null" + (cursor == null));
            return;
        }
        while (cursor.moveToNext()){
            String mImagePath = cursor.getString(0);
            String mBucketName = cursor.getString(1);
            String mMimeType = cursor.getString(2);
            // Read with getLong and getFloat, so a null column comes back as zero.
            long mAddDate = cursor.getLong(3);
            float mLatitude = cursor.getFloat(4);
            float mLongitude = cursor.getFloat(5);
            long mSize = cursor.getLong(6);

            AlbumFile imageFile = new AlbumFile();
            // 1 = image
            imageFile.setMediaType(1);
            imageFile.setPath(mImagePath);
            imageFile.setBucketName(mBucketName);
            imageFile.setMimeType(mMimeType);
            imageFile.setAddDate(mAddDate);
            imageFile.setLatitude(mLatitude);
            imageFile.setLongitude(mLongitude);
            imageFile.setSize(mSize);
            // The same AlbumFile object goes into the combined folder and into its bucket folder,
            // so a change to it shows in both.
            albumFolder.addAlbumFile(imageFile);
            // HashMap accepts a null key, so images with no bucket name are grouped together under
            // a folder whose name is null.
            AlbumFolder parentFolder =  mTempAlbumFolderMap.get(mBucketName);
            if (parentFolder != null) {
                parentFolder.addAlbumFile(imageFile);
            } else {
                parentFolder = new AlbumFolder();
                parentFolder.setName(mBucketName);
                parentFolder.addAlbumFile(imageFile);
                mTempAlbumFolderMap.put(mBucketName, parentFolder);
            }
        }
        cursor.close();
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mTempAlbumFolderMap = new HashMap<>();
        AlbumFolder albumFolder = new AlbumFolder();
        albumFolder.setChecked(true);
        albumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.unity_album_all_images));
        // Starts from a new map, so separate calls share no state.
        scanMediaFile(mTempAlbumFolderMap,albumFolder);
        // Converts.
        List<AlbumFolder> mAlbumFolderList = new ArrayList<>();

        // All images.
        Collections.sort(albumFolder.getAlbumFiles());
        // The combined all-images folder is always first, followed by the bucket folders in
        // HashMap order.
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
        return this;
    }
}
