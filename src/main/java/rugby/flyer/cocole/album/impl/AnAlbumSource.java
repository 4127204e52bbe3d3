/*
 * Base for album launchers: a subclass puts its own FunctionBean into functionBean, and the fluent
 * setters here copy callbacks and options into it. execute then hands that same bean to a new
 * AlbumPanel. The class also listens for the panel's dialog being dismissed so it can drop its
 * panel reference.
 */
package rugby.flyer.cocole.album.impl;

import android.content.DialogInterface;

import rugby.flyer.cocole.album.bean.FunctionBean;
import rugby.flyer.cocole.album.interfaces.AlbumSource;
import rugby.flyer.cocole.album.interfaces.FailedCallback;
import rugby.flyer.cocole.album.interfaces.SuccessCallback;
import rugby.flyer.cocole.album.ui.AlbumPanel;
import rugby.flyer.cocole.lief.unity.UnityFragment;

public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {

    protected T           functionBean;
    /**
     * Holds at most one open panel; execute closes it before opening another, and onDismiss clears
     * it.
     */
    protected AlbumPanel albumPanel = null;

    public void useCamera(){
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback callback) {
        // Callbacks are kept on the bean rather than on this object, so set functionBean first; if
        // it is null the callback is dropped without an error.
        if (functionBean != null) {
            functionBean.setSuccessCallback(callback);
        }
        return this;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback callback) {
        if (functionBean != null) {
            functionBean.setFailedCallback(callback);
        }
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        albumPanel = null;
    }

    /**
     * This takes a UnityFragment, so it is an overload and does not implement the FragmentManager
     * version from AlbumSource.
     */
    public  void execute(UnityFragment fragment){
        if(albumPanel != null) {
            albumPanel.finish();
        }
        albumPanel = AlbumPanel.newInstance();
        albumPanel.setFunctionBean(functionBean);
        fragment.start(albumPanel);
    }
}
