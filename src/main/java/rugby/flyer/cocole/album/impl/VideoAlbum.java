package rugby.flyer.cocole.album.impl;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import rugby.flyer.cocole.album.bean.AlbumFile;
import rugby.flyer.cocole.album.bean.Filter;
import rugby.flyer.cocole.album.bean.FunctionVideoBean;
import rugby.flyer.cocole.album.ui.AlbumSimpleVideoPreviewFragment;
import rugby.flyer.cocole.lief.unity.UnityFragment;

/**
 * Video builder. A filter returning true excludes a video when VideoMediaReader is given this
 * bean.
 */
public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

    /**
     * The single preview page opened by toVideoWithView; replaced on each call.
     */
    private AlbumSimpleVideoPreviewFragment mPreviewFragment;
    /**
     * Set camera authorization.
     *
     * @param useCamera can use camera.
     */
    public VideoAlbum(boolean useCamera) {
        super();
        this.functionBean = new FunctionVideoBean();
        functionBean.setUseCamera( useCamera );
    }

    /**
     * <p>预览要使用，可以无缝衔接文件选择</p>
     * @param videoList 已选择的列表
     */
    public VideoAlbum(List<AlbumFile> videoList){
        super();
        // For preview: camera is off and the list is passed to the bean as the current selection.
        this.functionBean = new FunctionVideoBean();
        functionBean.setUseCamera( false );
        functionBean.withVideoList( videoList );
    }

    /**
     * Set video duration filter.
     *
     * @param filter {@link Filter}.
     * @return {@link VideoAlbum}.
     */
    public VideoAlbum videoDurationFilter(Filter<Long> filter) {
        functionBean.videoDurationFilter(filter);
        return this;
    }

    /**
     * Set video max size filter.
     *
     * @param filter {@link Filter}.
     * @return {@link VideoAlbum}.
     */
    public VideoAlbum videoMaxSizeFilter(Filter<Long> filter) {
        functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    /**
     * Set video type filter.
     *
     * @param filter {@link Filter}.
     * @return {@link VideoAlbum}.
     */
    public VideoAlbum videoTypeFilter(Filter<String> filter) {
        functionBean.videoTypeFilter(filter);
        return this;
    }

    /**
     * <p>{@link #videoTypeFilter(Filter)}}</p>
     * <p>{@link #videoDurationFilter(Filter)}</p>
     * <p>{@link #videoMaxSizeFilter(Filter)}</p>
     * Set filter and only visible or hide.
     *
     * @param isVisibility boolean.
     * @return {@link VideoAlbum}.
     */
    public VideoAlbum filterVisibility(boolean isVisibility) {
        // With VideoMediaReader, true keeps excluded videos listed but disabled; false drops them
        // from every folder.
        functionBean.filterVisibility(isVisibility);
        return this;
    }

    /**
     * Closes any open album panel and pops the previous preview, so only the new preview remains
     * from this source.
     */
    public void toVideoWithView(UnityFragment fragment){
        if(albumPanel != null) {
            albumPanel.finish();
        }

        if(mPreviewFragment != null){
            mPreviewFragment.pop();
        }
        mPreviewFragment = new AlbumSimpleVideoPreviewFragment();
        mPreviewFragment.setFunctionBean(functionBean);
        fragment.start( mPreviewFragment );
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

    }
}
