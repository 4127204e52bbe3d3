package rugby.flyer.cocole.album.interfaces;

/**
 * Receives an error code and message when the album reports failure.
 */
public interface FailedCallback {

    /**
     * Error callback.
     *
     * @param errorCode    error code.
     * @param errorMessage error message.
     */
    void onFailed(int errorCode, String errorMessage);
}
