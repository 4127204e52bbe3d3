/*
 * A frame layout that shows a loading overlay over its content while a request runs.
 * onFinishInflate finds or creates the overlay and hides it. showLoading shows it and starts a
 * 15-second countdown, showContent hides it and cancels the countdown, and if the countdown ends
 * first it hides the overlay itself. The isHttpsRequest flag is the shared state that
 * checkHttpsRequest turns into visibility.
 */
package rugby.flyer.cocole.utils

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.utils.visibleAlphaAnimation

/**
 * <pre>
 *     @Description: 加载动画
 * </pre>
 */
class HttpRequestFrame @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "HttpRequestFrame"
        private const val LOADING_TIMEOUT = 15000L // 毫秒 默认15秒
    }

    private var mLoading: View? = null
    private var mPanel: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        mLoading = findViewById(R.id.HttpRequestFrameLoading)
        mPanel = mLoading?.findViewById(R.id.mPanel)
        // A layout may supply its own overlay with this id. Otherwise the default layout is
        // inflated and added on top as a full-size child.
        if (mLoading != null) {
            mLoading?.visibility = GONE
            // The click listener makes the panel take taps meant for the content underneath and
            // answer them with a waiting message.
            mPanel?.setOnClickListener {
                ToastView.toastInfo(context, tr(R.string.unity_on_request_waiting))
            }
            return
        }
        mLoading = inflate(context, R.layout.unity_http_request_frame_loading, null)
        mPanel = mLoading?.findViewById(R.id.mPanel)

        addView(
            mLoading, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        mLoading?.visibility = GONE
        mPanel?.setOnClickListener {
            ToastView.toastInfo(context, tr(R.string.unity_on_request_waiting))
        }
    }

    private var mHttpsLeftTime = LOADING_TIMEOUT
    private var isHttpsRequest = false

    fun showLoading(){
        isHttpsRequest = true
        startTimer()
        checkHttpsRequest()
    }

    fun showContent(){
        isHttpsRequest = false
        endTimer()
        checkHttpsRequest()
    }

    fun isHttpsRequest() = isHttpsRequest


    private fun checkHttpsRequest(){
        if (isHttpsRequest){
            visibleAlphaAnimation(mLoading)
            mPanel?.visibility = View.VISIBLE
        }else {
            goneAlphaAnimation(mLoading)
            mPanel?.visibility = View.GONE
        }
    }


    private var countDownTimer: CountDownTimer? = null
    /**
     * 开启倒计时
     */
    private fun startTimer() {
        // A second showLoading while the countdown runs neither restarts nor extends it, so the
        // 15-second limit counts from the first call.
        if (null != countDownTimer) {
            // 还有任务时，不重新开启
            return
        }
        // 每次新的倒计时都从15秒开始
        mHttpsLeftTime = LOADING_TIMEOUT
        countDownTimer = object : CountDownTimer(mHttpsLeftTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 每个1000毫秒，返回一个差时
                mHttpsLeftTime = millisUntilFinished
            }

            override fun onFinish() {
                // 全部结束时
                countDownTimer = null
                isHttpsRequest = false
                checkHttpsRequest()
            }
        }.start()
    }

    fun endTimer() {
        // Cancelling keeps a pending onFinish from hiding the overlay during a later showLoading.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Stops the countdown so its callbacks don't change a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        endTimer()
    }

}
