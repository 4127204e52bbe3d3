/*
 * Callbacks for a boolean result with message, onVanish, and dialog show/hide.
 */
package rugby.flyer.cocole.lief.bid;

public interface OnBidResultListener {

    void onResult(boolean success, String msg);
    void onVanish();
    void onShowDialog(boolean isShow);
}
