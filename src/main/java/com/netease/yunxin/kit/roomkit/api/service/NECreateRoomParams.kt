package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.NERoomProfile

/**
 * 创建房间参数数据类
 *
 * 包含了创建房间所需的所有配置信息：
 * <ul>
 *   <li>roomUuid - 房间ID</li>
 *   <li>roomName - 房间名称</li>
 *   <li>maxMembers - 允许加入的最大人数</li>
 *   <li>templateId - 配置模板ID</li>
 *   <li>password - 入会密码</li>
 *   <li>seatInitParams - 初始化座位参数</li>
 *   <li>initialProperties - 初始化房间自定义属性</li>
 *   <li>roomProfile - 房间规格</li>
 *   <li>roomExt - 房间扩展信息</li>
 * </ul>
 */
data class NECreateRoomParams(
  /** 房间ID， 必填 */
  val roomUuid: String,
  /** 房间名称， 必填 */
  val roomName: String,
  /** 允许加入的最大人数 */
  val maxMembers: Int? = null,
  /**
   * 模板ID(必填)
   *
   * 创建房间必须选择一个房间模板。
   */
  val templateId: Int,
  /** 密码， 可选 */
  val password: String? = null,
  /** 初始化座位参数，可选 */
  val seatInitParams: NESeatInitParams? = null,
  /** 初始化房间自定义属性 */
  val initialProperties: Map<String, String> = emptyMap(),
  /** 房间规格，默认为 COMMUNICATION */
  val roomProfile: NERoomProfile = NERoomProfile.COMMUNICATION,
  /** 房间扩展信息，可选 */
  val roomExt: String? = null,
)
