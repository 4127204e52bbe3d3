package rugby.flyer.cocole.album.bean;

import java.util.ArrayList;
import java.util.List;

import rugby.flyer.cocole.album.interfaces.FailedCallback;
import rugby.flyer.cocole.album.interfaces.SuccessCallback;

/**
 * What one album page is asked to do: which media, how many, the callbacks, and the current
 * selection (checkedFiles is the source of truth the pages read back).
 */
public abstract class FunctionBean {

    private boolean useCamera;
    private int selectCount = 1;
    private SuccessCallback successCallback;
    private FailedCallback failedCallback;
    private final List<AlbumFile> checkedFiles = new ArrayList<>();

    /** "image", "video" or "all". */
    public abstract String getMediaType();

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    /** The selection limit; never below 1. */
    public int getSelectCount() {
        return Math.max(1, selectCount);
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public FailedCallback getFailedCallback() {
        return failedCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.failedCallback = failedCallback;
    }

    public List<AlbumFile> getCheckedFiles() {
        return checkedFiles;
    }
}
