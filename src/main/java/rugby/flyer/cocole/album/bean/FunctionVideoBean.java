/*
 * Adds video filters on size, MIME type and duration to the album request, plus a flag for whether
 * filtered videos stay visible. Each is set through a chained method that returns the bean.
 * withVideoList replaces the selection with a given list and marks each file checked.
 */
package rugby.flyer.cocole.album.bean;

import java.util.List;

/**
 * Picks videos. A filter returning true disables the video (and hides it when filterVisibility
 * is false); see VideoMediaReader.
 */
public class FunctionVideoBean extends FunctionBean {

    private Filter<Long> videoSizeFilter;
    private Filter<String> videoTypeFilter;
    private Filter<Long> videoDurationFilter;
    private boolean filterVisibility = true;

    @Override
    public String getMediaType() {
        return "video";
    }

    /**
     * Hands a list in as the current selection, e.g. for a preview of chosen videos.
     */
    public FunctionVideoBean withVideoList(List<AlbumFile> videoList) {
        // The previous selection is dropped first, so calling this twice keeps only the second
        // list.
        getCheckedFiles().clear();
        if (videoList != null) {
            for (AlbumFile file : videoList) {
                // Null entries are skipped, and a null list leaves the selection empty.
                if (file == null) continue;
                file.setChecked(true);
                getCheckedFiles().add(file);
            }
        }
        // Raises the limit to fit the handed-in list, e.g. 3 files with a limit of 1 sets the
        // limit to 3. A shorter list leaves the limit unchanged.
        if (getCheckedFiles().size() > getSelectCount()) {
            setSelectCount(getCheckedFiles().size());
        }
        return this;
    }

    public FunctionVideoBean videoDurationFilter(Filter<Long> filter) {
        this.videoDurationFilter = filter;
        return this;
    }

    public FunctionVideoBean videoMaxSizeFilter(Filter<Long> filter) {
        this.videoSizeFilter = filter;
        return this;
    }

    public FunctionVideoBean videoTypeFilter(Filter<String> filter) {
        this.videoTypeFilter = filter;
        return this;
    }

    public FunctionVideoBean filterVisibility(boolean isVisibility) {
        this.filterVisibility = isVisibility;
        return this;
    }

    public Filter<Long> getVideoSizeFilter() {
        return videoSizeFilter;
    }

    public Filter<String> getVideoTypeFilter() {
        return videoTypeFilter;
    }

    public Filter<Long> getVideoDurationFilter() {
        return videoDurationFilter;
    }

    public boolean getFilterVisibility() {
        return filterVisibility;
    }
}
