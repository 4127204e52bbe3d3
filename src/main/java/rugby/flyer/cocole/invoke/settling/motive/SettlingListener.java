/*
 * Payment success and error callbacks, inheriting the account listener with onLoginSuccess
 * defaulted to do nothing.
 */
package rugby.flyer.cocole.invoke.settling.motive;

import rugby.flyer.cocole.invoke.account.motive.AccountListener;

public interface SettlingListener extends AccountListener {
    @Override
    default void onLoginSuccess(String token) {

    }

    void success();

    void error();

}
