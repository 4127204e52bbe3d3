/*
 * Callback that AuthFinishReceiver invokes when its broadcast arrives.
 */
package rugby.flyer.cocole.invoke.account.receiver

interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}
