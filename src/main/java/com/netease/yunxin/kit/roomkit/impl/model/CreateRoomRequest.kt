/*
 * Create-room request: configId, roomName and properties have no defaults and must be given, while
 * the other fields default to null or a default CreateRoomRequestConfig.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class CreateRoomRequest(
  val configId: Int,
  val roomName: String,
  // 最大成员数
  val maxMembers: Int? = null,
  // 房间密码
  val password: String? = null,

  val config: CreateRoomRequestConfig = CreateRoomRequestConfig(),
  // 房间自定义属性
  val properties: Map<String, Any>,
  // 业务扩展字段
  val ext: String? = null
)
