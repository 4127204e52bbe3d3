package rugby.flyer.cocole.invoke.blessing.sub_page.charge

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeItem

/**
 * Asks for a number: the count of a tile when mType is "GoodsNum", otherwise the custom amount of
 * the custom tile. The caller reads getText() when the popup is dismissed.
 */
class NumberInputPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    var mSelectedItem: ChargeItem? = null
    var mType: String = ""

    private var mInput: EditText? = null
    private var mText: String = ""

    override fun getImplLayoutId(): Int = R.layout.unity_main_charge_number_input_pop

    override fun onCreate() {
        super.onCreate()
        val isCount = TYPE_GOODS_NUM == mType
        findViewById<TextView>(R.id.mInputTitle)?.setText(
            if (isCount) R.string.unity_charge_input_count else R.string.unity_charge_input_money
        )
        mInput = findViewById<EditText>(R.id.mInputEd)?.apply {
            inputType = if (isCount) InputType.TYPE_CLASS_NUMBER
            else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            val current = if (isCount) mSelectedItem?.goodsNumText() else mSelectedItem?.getMCusMoney()
            if (!current.isNullOrEmpty() && current != "0") {
                setText(current)
                setSelection(current.length)
            }
            requestFocus()
        }
        findViewById<View>(R.id.mInputOk)?.setOnClickListener(this)
        findViewById<View>(R.id.mInputCancel)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mInputOk -> {
                mText = mInput?.text?.toString()?.trim() ?: ""
                dismiss()
            }
            R.id.mInputCancel -> {
                mText = ""
                dismiss()
            }
        }
    }

    /** The confirmed number, or "" when the popup was cancelled or closed without confirming. */
    fun getText(): String = mText

    companion object {
        const val TYPE_GOODS_NUM = "GoodsNum"
    }
}
