package rugby.flyer.cocole.extra.easy_refresh_layout

/**
 * How EasyRefreshLayout loads more: NONE never, COMMON_MODEL after the user pulls up past the
 * trigger distance and lets go, ADVANCE_MODEL as soon as the pull-up reaches it.
 */
enum class LoadModel {
    NONE,
    COMMON_MODEL,
    ADVANCE_MODEL
}
