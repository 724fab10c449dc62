/*
 * Derives chatroom tags from a user role. A role equal to the first tag constant gets that same
 * constant, and any other role gets the second. The same rule yields either a JSON array string or
 * a plain list.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import android.text.TextUtils
import org.json.JSONArray

internal object RoomUtils {

  /**
   * 返回聊天室tags字符串
   *
   * @param role 用户角色
   */
  fun getChatroomTags(role: String?): String {
    // TextUtils.equals accepts null, so a null role takes the else branch.
    val tags =
      if (TextUtils.equals("2E57BC78A5854B26AD3C", role)) {
        JSONArray().apply { put("2E57BC78A5854B26AD3C") }
      } else {
        JSONArray().apply { put("ADA39917066A48989A77") }
      }
    return tags.toString()
  }

  /**
   * 返回聊天室tag列表
   *
   * @param role 用户角色
   */
  fun getChatroomTagList(role: String?): List<String> {
    val tagList = ArrayList<String>()
    if (TextUtils.equals("2E57BC78A5854B26AD3C", role)) {
      tagList.add("2E57BC78A5854B26AD3C")
    } else {
      tagList.add("ADA39917066A48989A77")
    }
    return tagList
  }

  /**
   * 返回聊天室批量通知tags字符串
   *
   * @return " {"tag": "2E57BC78A5854B26AD3C"} or {"tag": "ADA39917066A48989A77"}"
   */
  fun getChatroomNotifyTags(): String {
    return " {\"tag\": \"2E57BC78A5854B26AD3C\"} or {\"tag\": \"ADA39917066A48989A77\"}"
  }
}
