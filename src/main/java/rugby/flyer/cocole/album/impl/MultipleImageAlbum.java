package rugby.flyer.cocole.album.impl;

import rugby.flyer.cocole.album.bean.FunctionImageBean;

public class MultipleImageAlbum extends SingleImageAlbum {

    /**
     * Set camera authorization.
     *
     * @param useCamera can use camera.
     */
    public MultipleImageAlbum(boolean useCamera) {
        super(useCamera);
        // Replaces the bean created by the super constructor with a new one holding the same
        // camera flag.
        this.functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }
}
