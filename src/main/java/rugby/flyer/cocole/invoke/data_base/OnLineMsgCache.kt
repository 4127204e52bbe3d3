package rugby.flyer.cocole.invoke.data_base

import com.example.litepal.withKotlin.LitePalSupport

/**
 * One cached chat message: tag names the chat (user and work order), sort keeps the list order,
 * json is the message as the server sent it.
 */
class OnLineMsgCache(
    var tag: String = "",
    var chatId: String = "",
    var sort: Int = 0,
    var json: String = "",
) : LitePalSupport()
