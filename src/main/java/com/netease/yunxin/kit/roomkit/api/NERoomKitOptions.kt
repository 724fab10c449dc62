package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NEMixPushConfig
import com.netease.yunxin.kit.roomkit.api.model.NEServerConfig

/**
 * [NERoomKit]初始化选项
 *
 * @property appKey 云信控制台获取的appKey
 * @property useAssetServerConfig assets中获取配置标识
 * @property serverConfig 服务器配置信息
 * @property serverUrl 私有化服务器地址
 * @property extras 所有扩展字段。Key-Value字典格式。
 * @property mixPushConfig 推送配置
 * */
data class NERoomKitOptions(
    val appKey: String,
    val useAssetServerConfig: Boolean = false,
    val serverConfig: NEServerConfig? = null,
    val serverUrl: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val mixPushConfig: NEMixPushConfig? = null
) {

  /**
   * This form stores serverUrl as an empty string, not the primary constructor's null default.
   * Code that checks serverUrl for null will see a value here. serverConfig and mixPushConfig stay
   * null.
   */
  constructor(appKey: String, extras: Map<String, Any>) : this(appKey, false, null, "", extras)

  /**
   * Same as the two-argument form with an empty extras map. serverUrl is therefore also an empty
   * string here.
   */
  constructor(appKey: String) : this(appKey, emptyMap())

}
