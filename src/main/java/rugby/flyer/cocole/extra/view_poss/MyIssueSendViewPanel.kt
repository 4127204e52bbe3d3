package rugby.flyer.cocole.extra.view_poss

import android.content.Context

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.unity.Unity

/**
 * The pictures of a new work order: the top-up footer's picker (up to MAX_IMG images, a tap on one
 * drops it, uploadImg sends them to /kkimagesUpload) on the work order's layout, with the count.
 */
class MyIssueSendViewPanel(context: Context, mParentView: NeoPossess) :
    ChargeFragmentFooterViewPanel(context, mParentView) {

    override fun getLayoutId(): Int = R.layout.unity_main_my_issue_send_view_panel

    override fun itemLayoutId(): Int = R.layout.unity_main_my_issue_send_img_item

    override fun uploadFailMessage(): String = Unity.getContext().getString(R.string.unity_issue_upload_fail).tr()
}
