/*
 * Album launcher for images: it builds a FunctionImageBean and lets callers set camera use and a
 * maximum selection count in chained calls.
 */
package rugby.flyer.cocole.album.impl;

import androidx.fragment.app.FragmentManager;

import rugby.flyer.cocole.album.bean.FunctionImageBean;

public class SingleImageAlbum extends AnAlbumSource<FunctionImageBean> {

    public SingleImageAlbum(boolean useCamera) {
        super();
        this.functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }

    /**
     * Set useCamera2 authorization.
     *
     * @return {@link SingleImageAlbum}.
     */
    public SingleImageAlbum useCamera2() {
        super.useCamera();
        return this;
    }

    /**
     * Set max select count.
     *
     * @param selectCount maxCount.
     * @return {@link SingleImageAlbum}.
     */
    public SingleImageAlbum setMaxSelectCount(int selectCount) {
        // The count goes straight onto the bean; no range check is made here.
        functionBean.setSelectCount(selectCount);
        return this;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

    }
}
