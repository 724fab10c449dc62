/*
 * Describes the SDK-wide state the room implementation reads: contexts, options, global listeners,
 * versions and the current user's authorization.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.content.Context
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NEGlobalEventListener
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.api.NESDKVersions

interface SDKContext {

  val context: Context

  val localizationContext: Context

  val options: NERoomKitOptions

  val globalEventListeners: ListenerRegistry<NEGlobalEventListener>

  val framework: String

  val sdkVersions: NESDKVersions

  val currentUserId: String?

  val currentUserAuthorization: UserAuthorization?

  val acceptLanguage: String?

  val authorizationProvider: AuthorizationProvider?

  val isInitialized: Boolean

  companion object {

    /**
     * Must be assigned before it is first read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var current: SDKContext
  }
}
