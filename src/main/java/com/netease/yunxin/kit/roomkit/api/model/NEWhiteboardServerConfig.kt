package com.netease.yunxin.kit.roomkit.api.model

/**
 * 白板私有化服务器地址配置
 */
class NEWhiteboardServerConfig {
  /** 白板网页地址 */
  var webServer: String? = null

  /** 房间服务器地址 */
  var roomServer: String? = null

  /** 日志上传服务器地址 */
  var sdkLogNosServer: String? = null

  /** 数据上报服务器地址 */
  var dataReportServer: String? = null

  /** 文件直传服务器地址 */
  var directNosServer: String? = null

  /** 媒体上传服务器地址 */
  var mediaUploadServer: String? = null

  /** 文档转码服务器地址 */
  var docTransServer: String? = null

  /** 字体下载地址 */
  var fontDownloadServer: String? = null
}
