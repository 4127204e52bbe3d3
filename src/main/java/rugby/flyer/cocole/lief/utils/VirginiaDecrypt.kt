package rugby.flyer.cocole.lief.utils

/**
 * Encrypts a request's parameters; the configurator holds the game's own implementation.
 */
abstract class VirginiaDecrypt {

    /** Letters and digits that random field names are made of. */
    protected val source: String = ('A'..'Z').joinToString("") + ('a'..'z').joinToString("") + ('0'..'9').joinToString("")

    abstract fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>

    abstract fun generateKey(tag: String): String
}
