/*
 * Read-only view of an authentication event's kind and flags.
 */
package rugby.flyer.cocole.invoke.account;

public interface AuthEventProxy {

    String getEvent();
    boolean isOutTokenEntry();
    boolean isSwitchAccount();
    boolean isAuthLogin();
}
