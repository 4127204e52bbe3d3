/*
 * Lazily created singleton holding the two token-refresh flags read and written by KKThread and
 * KKThreadProxy.
 */
package rugby.flyer.cocole.sentinel.app_goble

internal class Hole private constructor() {
    var toRefreshToken = true
    var isRefreshToken = false

    companion object {
        private var instance: Hole? = null

        val ins: Hole
            get() {
                if (instance == null) instance = Hole()
                return instance as Hole
            }
    }
}
