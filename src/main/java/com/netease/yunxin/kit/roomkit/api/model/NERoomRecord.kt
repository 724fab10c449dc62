package com.netease.yunxin.kit.roomkit.api.model

/**
 * Room recording information.
 * @param recordId Room ID for generating recording file
 * @param recordStartTime Recording start timestamp
 * @param recordEndTime Recording end timestamp
 * @param infoList File download information list
 */
data class NERoomRecord(
  val recordId: String,
  val recordStartTime: Long,
  val recordEndTime: Long,
  val infoList: List<NERecordFileInfo>
)
