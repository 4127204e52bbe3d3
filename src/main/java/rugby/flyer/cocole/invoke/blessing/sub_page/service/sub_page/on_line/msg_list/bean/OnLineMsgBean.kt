package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean

import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.lief.unity.multielement.adapter.MultiElementItemEntity

/**
 * One row of the work-order chat. The subclass says which provider draws it (its itemType); the
 * message itself is mChatModel. onCreate picks the subclass from the sender and content type.
 */
abstract class OnLineMsgBean(var mChatModel: ChatListBean? = null) : MultiElementItemEntity {

    override fun toString(): String =
        "${javaClass.simpleName}(chatId=${mChatModel?.chatId}, type=${mChatModel?.contenttype})"

    companion object {
        /** The row for a message, or null when its content type is unknown. */
        @JvmStatic
        fun onCreate(model: ChatListBean): OnLineMsgBean? {
            val type = model.contenttype
            return if (model.isOnUserId()) {
                when (type) {
                    ChatListBean.TYPE_TEXT -> UserMsgBean(model)
                    ChatListBean.TYPE_IMG -> UserMsgImgBean(model)
                    ChatListBean.TYPE_VIDEO -> UserVideoBean(model)
                    else -> null
                }
            } else {
                when (type) {
                    ChatListBean.TYPE_TEXT -> ServiceMsgBean(model)
                    ChatListBean.TYPE_IMG -> ServiceMsgImgBean(model)
                    ChatListBean.TYPE_VIDEO -> ServiceMsgVideoBean(model)
                    ChatListBean.TYPE_EMJ -> ServiceMsgEmjBean(model)
                    ChatListBean.TYPE_MORE -> ServiceMoreMsgBean(model)
                    else -> null
                }
            }
        }
    }
}

/** The user's text message. */
class UserMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 1
    }
}

/** The user's image message. */
class UserMsgImgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 2
    }
}

/** The user's video message. */
class UserVideoBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 3
    }
}

/** The service's text message. */
class ServiceMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 11
    }
}

/** The service's image message. */
class ServiceMsgImgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 12
    }
}

/** The service's video message. */
class ServiceMsgVideoBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 13
    }
}

/** The service's emoji (an image URL). */
class ServiceMsgEmjBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 14
    }
}

/** The service's FAQ card: a question with a "more" link that opens its answer. */
class ServiceMoreMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(mChatModel) {
    override val itemType: Int get() = onItemType()

    companion object {
        @JvmStatic
        fun onItemType(): Int = 15
    }
}
