package rugby.flyer.cocole.album.interfaces;

import rugby.flyer.cocole.album.bean.FunctionBean;

/**
 * An album page that exposes its bean and can close itself.
 */
public interface AlbumPanelNode {

    /**
     * Get function bean.
     *
     * @return function bean.
     */
    FunctionBean getFunctionBean();

    /**
     * Finish page.
     *
     */
    void finish();

    void onBackPressed();
}
