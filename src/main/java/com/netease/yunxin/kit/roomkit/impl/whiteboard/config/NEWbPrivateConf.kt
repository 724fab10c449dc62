package com.netease.yunxin.kit.roomkit.impl.whiteboard.config

/**
 * Server addresses of a privately deployed whiteboard service; an address left null keeps the
 * service's default.
 */
class NEWbPrivateConf {
  var roomServerAddr: String? = null
  var sdkLogNosAddr: String? = null
  var dataReportAddr: String? = null
  var directNosAddr: String? = null
  var mediaUploadAddr: String? = null
  var docTransAddr: String? = null
  var fontDownloadUrl: String? = null
}
