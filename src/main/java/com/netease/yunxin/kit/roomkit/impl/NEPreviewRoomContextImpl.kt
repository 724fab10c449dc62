package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomContext
import com.netease.yunxin.kit.roomkit.api.model.NEServerConfig
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomParams

/**
 * A room seen before joining it: the parameters and options it was previewed with and the
 * server config of the kit at that time.
 */
internal class NEPreviewRoomContextImpl(
  val params: NEPreviewRoomParams,
  val options: NEPreviewRoomOptions,
  val serverConfig: NEServerConfig?
) : NEPreviewRoomContext
