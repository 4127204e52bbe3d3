package rugby.flyer.cocole.lief.unity

import me.yokeyword.fragmentation.SupportFragment

/** Base of the SDK's fragments: a fragment of the support fragment stack. */
abstract class UnityTicFragment : SupportFragment()
