/*
 * Builds the kit's `SDKContext` and makes it the global current context when constructed, so
 * services read context, options, user and language from this instance. `initialize` stores the
 * context and options, selects the server, then initializes IM. Only when IM succeeds does it set
 * `initialized` and call `onInitializeComplete` on each of the four services. The services are
 * created lazily and share one `AuthorizationProvider`, whose values are read per request. Before
 * `initialize`, reading `sdkContext.context` or `options` throws `IllegalStateException`.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.content.Context
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.XKitLogOptions
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEGlobalEventListener
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.api.NERoomLanguage
import com.netease.yunxin.kit.roomkit.api.NESDKVersions
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.api.service.NEBaseService
import com.netease.yunxin.kit.roomkit.api.service.NEMessageChannelService
import com.netease.yunxin.kit.roomkit.api.service.NENosService
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.repository.DeviceId
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.repository.ServerConfig
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.util.Locale

/**
 * The room kit: initializes the room service connection and IM, and hands out the services. It
 * makes its [SDKContext] the current one when built.
 */
class RoomKitImpl : CoroutineRunner(), NERoomKit {

  @Volatile
  private var initialized = false

  private var appContext: Context? = null

  private var kitOptions: NERoomKitOptions? = null

  private var language: NERoomLanguage? = null

  private val globalEventListenerRegistry = ListenerRegistry<NEGlobalEventListener>()

  /**
   * Authorizes the services' requests: the app key of the options and the logged-in user's
   * headers, both read when a request is made.
   */
  private val kitAuthorizationProvider: AuthorizationProvider = object : AuthorizationProvider {
    // Gives an empty app key until `initialize` has stored the options.
    override val appKeyProvider: AppKeyProvider = AppKeyProvider { kitOptions?.appKey.orEmpty() }
    override val userTokenHeadersProvider: UserTokenHeadersProvider = UserTokenHeadersProvider {
      // Gives empty headers while no user is authorized.
      authService.userAuthorization?.let { UserTokenHeadersProvider.buildWith(it) } ?: emptyMap()
    }
  }

  /**
   * Created on first use, which can be before `initialize` (for example through `getAuthService`).
   */
  private val authService by lazy { AuthServiceImpl(kitAuthorizationProvider.appKeyProvider) }

  private val roomService by lazy { RoomServiceImpl(kitAuthorizationProvider) }

  private val messageChannelService by lazy { MessageChannelServiceImpl(kitAuthorizationProvider) }

  private val nosService by lazy { NosServiceImpl() }

  /**
   * Every getter reads this kit's current fields, so later changes (options, language, login) show
   * up without rebuilding the context.
   */
  private val sdkContext = object : SDKContext {
    override val context: Context
      get() = appContext ?: throw IllegalStateException("RoomKit not initialized")

    override val localizationContext: Context
      get() = context

    override val options: NERoomKitOptions
      get() = kitOptions ?: throw IllegalStateException("RoomKit not initialized")

    override val globalEventListeners: ListenerRegistry<NEGlobalEventListener>
      get() = globalEventListenerRegistry

    // Used only when the extras hold a `String` under "framework"; otherwise the value is "".
    override val framework: String
      get() = kitOptions?.extras?.get(EXTRA_FRAMEWORK) as? String ?: ""

    override val sdkVersions: NESDKVersions
      get() = getSdkVersions()

    override val currentUserId: String?
      get() = authService.getAccountInfo()?.userUuid

    override val currentUserAuthorization: UserAuthorization?
      get() = authService.userAuthorization

    // The language chosen with `switchLanguage` is sent as its constant name in lowercase; without
    // a choice, the device's default locale language is used.
    override val acceptLanguage: String?
      get() = language?.name?.lowercase(Locale.ROOT) ?: Locale.getDefault().language

    override val authorizationProvider: AuthorizationProvider
      get() = kitAuthorizationProvider

    override val isInitialized: Boolean
      get() = initialized
  }

  init {
    // Building another `RoomKitImpl` replaces the current context with that instance's context.
    SDKContext.current = sdkContext
  }

  /**
   * Points the kit at the room server the options choose (ServerConfig.selectServer), then
   * initializes IM; the kit counts as initialized once IM is.
   */
  override fun initialize(context: Context, options: NERoomKitOptions, callback: NECallback<Unit>) {
    // Falls back to the given context when it has no application context.
    val applicationContext = context.applicationContext ?: context
    appContext = applicationContext
    kitOptions = options
    // Must happen here, before anything reads `ContextRegistry.context`.
    ContextRegistry.context = applicationContext
    RoomLog.init(applicationContext, XKitLogOptions())
    RoomLog.api(TAG, "initialize: appKey=${options.appKey}, serverUrl=${options.serverUrl}")
    val event = IntervalEvent(Events.INITIALIZE)
    // The server is selected before IM is initialized, so repositories use it from the start.
    RepositoryCenter.serverConfig = ServerConfig.selectServer(options.appKey, options.serverUrl)
    RepositoryCenter.ofRepo(IMRepository::class.java).initialize(
      applicationContext,
      options,
      options.serverConfig?.imServerConfig,
      NECallback<Unit> { code, message, _ ->
        RoomLog.i(TAG, "initialize result: code=$code, message=$message")
        if (code == 0) {
          // True only on the first successful initialize; a later successful call passes false.
          val isFirstInitialize = !initialized
          initialized = true
          listOf(authService, roomService, messageChannelService, nosService)
            .forEach { it.onInitializeComplete(isFirstInitialize) }
        }
        // The event is reported and the callback answered for any code. A failure leaves
        // `initialized` as it was, so an earlier success stays true.
        event.reportWithResult(code, message)
        callback.onResult(code, message, Unit)
      }
    )
  }

  override fun isInitialized(): Boolean = initialized

  override fun getDeviceId(): String = DeviceId.value

  override fun uploadLog(callback: NECallback<String>) {
    RoomLog.api(TAG, "uploadLog")
    // Launched without a callback wrapper; the result reaches the callback only through
    // `uploadLogs`.
    launch {
      RepositoryCenter.ofRepo(IMRepository::class.java).uploadLogs(callback)
    }
  }

  override fun switchLanguage(language: NERoomLanguage): Int {
    RoomLog.api(TAG, "switchLanguage: $language")
    // Takes effect on the next `acceptLanguage` read and always returns 0.
    this.language = language
    return 0
  }

  override fun addGlobalEventListener(listener: NEGlobalEventListener) {
    globalEventListenerRegistry.addListener(listener)
  }

  override fun removeGlobalEventListener(listener: NEGlobalEventListener) {
    globalEventListenerRegistry.removeListener(listener)
  }

  override fun getSdkVersions(): NESDKVersions = NESDKVersions(VERSION)

  override fun getNosService(): NENosService = nosService

  override fun getRoomService(): NERoomService = roomService

  override fun getAuthService(): NEAuthService = authService

  override fun getMessageChannelService(): NEMessageChannelService = messageChannelService

  /**
   * Empty before `initialize` has stored a context.
   */
  override fun getSDKLogPath(): String = appContext?.let { RoomLog.getSDKLogPath(it) } ?: ""

  override fun <T : NEBaseService> getService(type: Class<T>): T? {
    // Matches exact interface classes only, so any other class, including an implementation class,
    // gives null.
    val service: NEBaseService? = when (type) {
      NEAuthService::class.java -> authService
      NERoomService::class.java -> roomService
      NEMessageChannelService::class.java -> messageChannelService
      NENosService::class.java -> nosService
      else -> null
    }
    return service?.let { type.cast(it) }
  }

  /** No platform method is offered; every call answers null. */
  override fun invokeMethod(method: String, arguments: Map<String, Any>?): Any? {
    RoomLog.api(TAG, "invokeMethod: $method")
    return null
  }

  companion object {
    private const val TAG = "RoomKit"

    /** Version of this room kit. */
    const val VERSION = "1.0"

    private const val EXTRA_FRAMEWORK = "framework"
  }
}
