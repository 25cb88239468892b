/*
 * Handles component calls by action name. It can start a one-to-one chat from a uid, a name and a
 * price, initialise or close chat through the SingleChatManager singleton, or report whether
 * SingleChatFloatWindow is chatting. Every branch, including unknown actions, sends a success
 * result for the call id before returning. Only the chatting query adds data and returns true.
 */
package com.melnotia.maimai.singlechat

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.log.Logger
import com.melnotia.maimai.singlechat.widget.SingleChatFloatWindow

class SingleChatComponent : IComponent {

    companion object {
        /**
         * The tag under which the close branch logs.
         */
        private const val logTag = "SingleChatManager-SingleChatComponent"
    }

    override fun getName(): String = "SingleChatComponent"

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "SingleChatCall" -> {
                /*
                    接口：直接开启1v1
                    输入参数：
                    1. "SingleChatUid"：【必须】uid
                    2. "SingleChatName"：【必须】名字
                    3. "SingleChatPrice"：【必须】价格

                    不需要有出参数
                 */
                val uid: Long = cc.getParamItem("SingleChatUid")
                // Like uid, each value's type comes from the declared local type, so callers must
                // store these keys as Long, String and Long.
                val nickName: String = cc.getParamItem("SingleChatName")
                val price: Long = cc.getParamItem("SingleChatPrice")
                val manager = SingleChatManager.instance
                manager.startChat(context, uid, nickName, price)
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
            "SingleChatInit" -> {
                SingleChatManager.instance.init()
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
            "SingleChatClose" -> {
                Logger.tag(logTag).log("click close chat")
                SingleChatManager.instance.closeChat()
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
            "SingleChatChatting" -> {
                /*
                    接口：单聊的浮窗，是否在通话中
                    入参数：无
                    出参：
                    1.【Boolean】"SingleChatIsChatting" 是否在通话
                 */
                val inChatting = SingleChatFloatWindow.isChatting()
                val iRet = CCResult.success()
                // Callers read the Boolean back under this key.
                iRet.addData("SingleChatIsChatting", inChatting)
                CC.sendCCResult(cc.callId, iRet)
                return true
            }
            else -> {
                // Reached for any other action name, or for a null call, in which case callId is
                // null too.
                CC.sendCCResult(cc?.callId, CCResult.success())
                return false
            }
        }
    }
}
