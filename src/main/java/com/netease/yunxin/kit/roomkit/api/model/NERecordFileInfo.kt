package com.netease.yunxin.kit.roomkit.api.model

/**
 *    录制文件结果信息类。
 *
 */
data class NERecordFileInfo(

  /** 文件类型 例如：mp4 */
  val type: String,
  /** 是否合并录制 */
  val mix: Boolean,

  /** 录制文件名 注意：1、如果开启了分段录制，文件名末尾存在片段序号 2、单流录制的的文件名包含：channelId_uid（channelId为频道id、uid为流用户id） */
  val filename: String,

  /** 文件的md5校验码 */
  val md5: String,

  /** 文件字节数 */
  val size: Long,

  /** 录制文件的URL地址 */
  val url: String,

  /** 存在VOD（点播系统）的实际的视频ID，指向其在VOD（点播系统）上的地址 */
  val vid: Long,

  /** 分片录制时的序号，vid第一个片段为0，后续递增 */
  val pieceIndex: Int,

  /** 录制的用户的uuid，仅限单流录制才会有该字段 */
  val userUuid: String? = null,

  /** 录制的用户的昵称，仅限单流录制才会有该字段 */
  val nickname: String? = null
)
