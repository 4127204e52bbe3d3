/*
 * One State value drives the layout. Touch handling turns the finger's travel into a content
 * offset, moveTo maps that offset to a pull state and a prompt, and a release or the advance
 * threshold moves to REFRESHING or LOADING_MORE. In those states the content is held one trigger
 * distance away and the listeners run. While busy, the layout neither intercepts nor handles
 * touches until refreshComplete, loadMoreComplete or hiding the layout calls reset.
 */
package rugby.flyer.cocole.extra.easy_refresh_layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView

import rugby.flyer.cocole.R

/**
 * A small pull-to-refresh / pull-up-to-load layout around one content view. Pulling down while
 * the content is at its top shows the refresh prompt and, released past the trigger distance,
 * calls EasyEvent.onRefreshing until refreshComplete(). Pulling up while the content is at its
 * bottom does the same for onLoadMore / loadMoreComplete(), as set by setLoadMoreModel.
 */
class EasyRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface EasyEvent {
        fun onRefreshing()
        fun onLoadMore()
    }

    private enum class State { IDLE, PULL_DOWN, RELEASE_TO_REFRESH, REFRESHING, PULL_UP, RELEASE_TO_LOAD, LOADING_MORE }

    /**
     * Each listener is kept once; addEasyEvent ignores duplicates.
     */
    private val mEvents = ArrayList<EasyEvent>()
    private var mLoadModel = LoadModel.COMMON_MODEL
    private var mState = State.IDLE
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * 56 dp, e.g. 168 px at density 3; it is also the height of both prompts and how far the
     * content is held while busy.
     */
    private val mTriggerDistance = (56 * resources.displayMetrics.density).toInt()
    private var mDownY = 0f
    private var mDragging = false

    private val mHeader: TextView = createPrompt(Gravity.TOP)
    private val mFooter: TextView = createPrompt(Gravity.BOTTOM)

    /** False while the View constructor runs, before the fields above exist. */
    private var mReady = false

    init {
        addView(mHeader)
        addView(mFooter)
        mReady = true
    }

    private fun createPrompt(gravity: Int): TextView = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, gravity)
        this.gravity = Gravity.CENTER
        visibility = View.INVISIBLE
    }

    private fun content(): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children added later, such as those inflated from XML, come after the prompts; with
            // no such child, content() is null and offsets move only the prompts.
            if (child !== mHeader && child !== mFooter) return child
        }
        return null
    }

    fun setLoadMoreModel(model: LoadModel) {
        mLoadModel = model
    }

    fun getLoadMoreModel(): LoadModel = mLoadModel

    fun addEasyEvent(event: EasyEvent) {
        if (!mEvents.contains(event)) mEvents.add(event)
    }

    fun removeEasyEvent(event: EasyEvent) {
        mEvents.remove(event)
    }

    fun isRefreshing(): Boolean = mState == State.REFRESHING

    fun isLoading(): Boolean = mState == State.LOADING_MORE

    /** Ends a refresh (or a half-done pull) and puts the content back. */
    fun refreshComplete() {
        if (mState == State.REFRESHING || mState == State.PULL_DOWN || mState == State.RELEASE_TO_REFRESH) reset()
    }

    fun loadMoreComplete() {
        if (mState == State.LOADING_MORE || mState == State.PULL_UP || mState == State.RELEASE_TO_LOAD) reset()
    }

    /** Starts a refresh from code, as if the user had pulled. */
    fun autoRefresh() {
        if (isBusy()) return
        // moveTo sets the header and the release state first, so the screen matches a real pull.
        moveTo(mTriggerDistance.toFloat())
        startRefreshing()
    }

    /**
     * A refresh or load that is hidden (e.g. its page shows a loading or error state instead) is
     * dropped, so a request that fails without calling refreshComplete never leaves the layout stuck.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (mReady && visibility != View.VISIBLE && mState != State.IDLE) reset()
    }

    private fun isBusy() = mState == State.REFRESHING || mState == State.LOADING_MORE

    /**
     * Null content counts as able to pull, because the result is compared with true.
     */
    private fun canPullDown(): Boolean = content()?.canScrollVertically(-1) != true

    private fun canPullUp(): Boolean = mLoadModel != LoadModel.NONE && content()?.canScrollVertically(1) != true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || isBusy()) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = ev.y
                mDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - mDownY
                // Takes over the gesture once it passes the touch slop in a direction the content
                // allows, e.g. with an 8 px slop, a 9 px downward move at the content's top starts
                // a pull.
                if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                    mDragging = true
                    // Resetting the start point makes the pull begin at zero instead of jumping by
                    // the slop.
                    mDownY = ev.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mDragging = false
        }
        return mDragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || isBusy()) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = ev.y
                // Returning true keeps the rest of the gesture coming here when no child took the
                // down event.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // A gesture that came straight here, not through interception, takes its first
                // move as the start point.
                if (!mDragging) {
                    mDragging = true
                    mDownY = ev.y
                }
                // Damped: the content follows half the finger distance.
                var offset = (ev.y - mDownY) * 0.5f
                // If the content can still scroll in that direction, the offset is clamped to
                // zero, which moveTo turns into IDLE.
                if (offset > 0 && !canPullDown()) offset = 0f
                if (offset < 0 && !canPullUp()) offset = 0f
                moveTo(offset)
                // The advance model loads as soon as the pull-up reaches the trigger, before
                // release; the busy state then sends later moves to super.
                if (mState == State.PULL_UP && mLoadModel == LoadModel.ADVANCE_MODEL && -offset >= mTriggerDistance) {
                    mDragging = false
                    startLoadMore()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mDragging = false
                when (mState) {
                    // A release short of the trigger, or in IDLE, falls to else and restores the
                    // content.
                    State.RELEASE_TO_REFRESH -> startRefreshing()
                    State.RELEASE_TO_LOAD -> startLoadMore()
                    State.REFRESHING, State.LOADING_MORE -> {}
                    else -> reset()
                }
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun moveTo(offset: Float) {
        content()?.translationY = offset
        when {
            offset > 0 -> {
                // With half-speed damping and a 168 px trigger, a 400 px drag gives offset 200 and
                // RELEASE_TO_REFRESH, while 300 px gives 150 and PULL_DOWN.
                mState = if (offset >= mTriggerDistance) State.RELEASE_TO_REFRESH else State.PULL_DOWN
                mHeader.setText(if (mState == State.RELEASE_TO_REFRESH) R.string.unity_july_release_refresh_str else R.string.unity_july_pull_down_str)
                // The header slides in with the content and reaches its own position when the
                // offset reaches the trigger, e.g. offset 84 leaves it 84 px above.
                mHeader.translationY = offset - mTriggerDistance
                mHeader.visibility = View.VISIBLE
                mFooter.visibility = View.INVISIBLE
            }
            offset < 0 -> {
                mState = if (-offset >= mTriggerDistance) State.RELEASE_TO_LOAD else State.PULL_UP
                mFooter.setText(if (mState == State.RELEASE_TO_LOAD) R.string.unity_july_release_load_str else R.string.unity_july_pull_up_str)
                mFooter.translationY = offset + mTriggerDistance
                mFooter.visibility = View.VISIBLE
                mHeader.visibility = View.INVISIBLE
            }
            else -> {
                mState = State.IDLE
                mHeader.visibility = View.INVISIBLE
                mFooter.visibility = View.INVISIBLE
            }
        }
    }

    private fun startRefreshing() {
        mState = State.REFRESHING
        content()?.translationY = mTriggerDistance.toFloat()
        mHeader.translationY = 0f
        mHeader.setText(R.string.unity_july_refreshing_str)
        mHeader.visibility = View.VISIBLE
        // The list is copied so that a listener can add or remove listeners during the callback.
        mEvents.toList().forEach { it.onRefreshing() }
    }

    private fun startLoadMore() {
        mState = State.LOADING_MORE
        content()?.translationY = -mTriggerDistance.toFloat()
        mFooter.translationY = 0f
        mFooter.setText(R.string.unity_july_loading_more_str)
        mFooter.visibility = View.VISIBLE
        mEvents.toList().forEach { it.onLoadMore() }
    }

    private fun reset() {
        mState = State.IDLE
        // Prompt texts are left as they are; moveTo sets them again on the next pull.
        content()?.translationY = 0f
        mHeader.visibility = View.INVISIBLE
        mFooter.visibility = View.INVISIBLE
    }
}
