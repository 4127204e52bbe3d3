/*
 * Contract for album launchers: register success and failure callbacks in chained calls, then open
 * with a FragmentManager.
 */
package rugby.flyer.cocole.album.interfaces;

import androidx.fragment.app.FragmentManager;

import rugby.flyer.cocole.album.bean.FunctionBean;
import rugby.flyer.cocole.album.impl.AnAlbumSource;

public interface AlbumSource<T extends FunctionBean>{

    AnAlbumSource<T> onSuccess(SuccessCallback callback);

    AnAlbumSource<T> onFailed(FailedCallback callback);

    void execute(FragmentManager fragmentManager);
}
