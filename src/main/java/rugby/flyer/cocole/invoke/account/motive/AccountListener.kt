package rugby.flyer.cocole.invoke.account.motive

/**
 * Receives the logged-in user as a JSON string, from AccountProxy.
 */
interface AccountListener {
    /**
     * 登录结果, 返回用户信息, json字符串
     */
    fun onLoginSuccess(res: String)
}
