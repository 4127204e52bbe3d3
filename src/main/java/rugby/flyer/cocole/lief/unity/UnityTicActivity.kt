package rugby.flyer.cocole.lief.unity

import me.yokeyword.fragmentation.SupportActivity

/** Base of the SDK's activities: an activity hosting a support fragment stack. */
open class UnityTicActivity : SupportActivity()
