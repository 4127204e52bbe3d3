/*
 * Callback notified when the user exits login.
 */
package rugby.flyer.cocole.invoke.account.motive;

public interface AccountExitListener {

    void onLoginExit();
}
