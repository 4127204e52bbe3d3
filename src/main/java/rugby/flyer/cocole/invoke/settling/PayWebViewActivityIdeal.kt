/*
 * Declares one pageBack callback, taking no arguments and returning nothing, for implementers to
 * handle.
 */
package rugby.flyer.cocole.invoke.settling

interface PayWebViewActivityIdeal {

    fun pageBack()

}
