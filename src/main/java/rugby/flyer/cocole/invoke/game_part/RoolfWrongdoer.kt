package rugby.flyer.cocole.invoke.game_part

import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

/**
 * The game's role, returned by Unity.onGameRole(). The game reports its role here once it enters
 * a server; roleInfo() is merged into the signed parameters of every request, and the profile's
 * role info row needs it. Logging out clears it (restRoleInfo).
 *
 * Keys sent: server, servername, role_id, rolename, level (the names the pay order uses too).
 */
class RoolfWrongdoer private constructor() {

    companion object {
        const val KEY_SERVER = "server"
        const val KEY_SERVER_NAME = "servername"
        const val KEY_ROLE_ID = "role_id"
        const val KEY_ROLE_NAME = "rolename"
        const val KEY_LEVEL = "level"

        @get:JvmName("instanceRef")
        val instance: RoolfWrongdoer by lazy { RoolfWrongdoer() }

        @JvmStatic
        fun getInstance(): RoolfWrongdoer = instance
    }

    private val mRole = LinkedHashMap<String, Any?>()

    /**
     * Sets the role the player is playing with. Calling it again replaces every field; a new level
     * for the same role is reported to analytics.
     */
    @JvmOverloads
    fun setRoleInfo(
        serverId: String?,
        serverName: String?,
        roleId: String?,
        roleName: String?,
        level: Int = 0
    ) {
        val levelUp: Boolean
        synchronized(mRole) {
            val sameRole = mRole[KEY_ROLE_ID] == (roleId ?: "") && mRole[KEY_SERVER] == (serverId ?: "")
            levelUp = sameRole && mRole[KEY_LEVEL] != level.toString()
            mRole.clear()
            mRole[KEY_SERVER] = serverId ?: ""
            mRole[KEY_SERVER_NAME] = serverName ?: ""
            mRole[KEY_ROLE_ID] = roleId ?: ""
            mRole[KEY_ROLE_NAME] = roleName ?: ""
            mRole[KEY_LEVEL] = level.toString()
        }
        if (levelUp) AnalyticsEventUtil.getInstance().roleEvent(level)
    }

    /**
     * A role was just created: stores it at level 1 and logs the create-role event.
     */
    fun createRole(serverId: String?, serverName: String?, roleId: String?, roleName: String?) {
        setRoleInfo(serverId, serverName, roleId, roleName, 1)
        AnalyticsEventUtil.getInstance().createRoleEvent()
    }

    /**
     * A copy of the role fields in a fixed order; empty until the game sets a role.
     */
    fun roleInfo(): Map<String, Any?> = synchronized(mRole) { LinkedHashMap(mRole) }

    /** Forgets the role (on logout). */
    fun restRoleInfo() {
        synchronized(mRole) { mRole.clear() }
    }
}
