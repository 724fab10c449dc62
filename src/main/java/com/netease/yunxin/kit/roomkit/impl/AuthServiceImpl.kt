package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.service.NEAuthEvent
import com.netease.yunxin.kit.roomkit.api.service.NEAuthListener
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.impl.im.IMAuthEvent
import com.netease.yunxin.kit.roomkit.impl.im.IMAuthListener
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.repository.AuthRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.utils.ContinuationResultCallback
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlin.coroutines.suspendCoroutine

/**
 * Logs the user in and out: first the room service checks the account and token and describes
 * the account, then IM is logged in with it. The IM login state is told to the auth listeners.
 */
internal class AuthServiceImpl(private val appKeyProvider: AppKeyProvider) :
  CoroutineRunner(), NEAuthService, InitializeAwareService {

  private val authListeners = ListenerRegistry<NEAuthListener>()

  private val imRepository: IMRepository by lazy {
    RepositoryCenter.ofRepo(IMRepository::class.java)
  }

  @Volatile
  private var accountInfo: AccountInfo? = null

  /** Set when IM lost its connection; the next IM login is then a reconnect. */
  @Volatile
  private var imNetBroken = false

  private val imAuthListener = object : IMAuthListener {
    override fun onIMAuthEvent(evt: IMAuthEvent) {
      onIMAuthChanged(evt)
    }
  }

  /** The logged-in account, null when nobody is logged in. */
  fun getAccountInfo(): AccountInfo? = accountInfo

  /** User and token of the logged-in account for room service requests, null when logged out. */
  val userAuthorization: UserAuthorization?
    get() = accountInfo?.let { UserAuthorization(it.userUuid, it.userToken) }

  override fun login(account: String, token: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "login: account=$account")
    val event = IntervalEvent(Events.LOGIN).apply {
      addParam(Events.PARAMS_ACCOUNT, account)
      addParam(Events.PARAMS_IM_AUTH_TYPE, Events.LOGIN_TYPE_STATIC_TOKEN)
    }
    launch(IntervalEventCallback(event, callback)) {
      ensureInitialized()
      val appKey = appKeyProvider.appKey
      event.beginStep(Events.LOGIN_STEP_FETCH_ACCOUNT_INFO)
      val repository = RepositoryCenter.ofRepo(
        AuthRepository::class.java,
        ValuedAuthorizationProvider(appKey, UserTokenHeadersProvider.buildWith(account, token))
      )
      val accountResult = repository.getAccountInfo()
      event.currentStep()?.setResult(accountResult)
      if (!accountResult.isSuccess) {
        return@launch NEResult(
          accountResult.code, accountResult.requestId, accountResult.msg, accountResult.ts, null
        )
      }
      val info = accountResult.data ?: AccountInfo(account, token)
      event.beginStep(Events.LOGIN_STEP_IM_LOGIN)
      imRepository.removeAuthListener(imAuthListener)
      val imResult = suspendCoroutine<NEResult<Unit>> {
        imRepository.login(
          info.imAccid ?: info.userUuid,
          info.imToken ?: info.userToken,
          info.imKey ?: appKey,
          ContinuationResultCallback(it)
        )
      }
      event.currentStep()?.setResult(imResult.code, imResult.msg)
      if (imResult.isSuccess) {
        accountInfo = info
        imNetBroken = false
        imRepository.addAuthListener(imAuthListener)
        notifyAuthEvent(NEAuthEvent.LOGGED_IN)
      }
      imResult
    }
  }

  /** Logs out of IM and forgets the account; the listeners hear LOGGED_OUT. */
  fun logout() {
    RoomLog.api(TAG, "logout")
    if (accountInfo == null) {
      return
    }
    imRepository.removeAuthListener(imAuthListener)
    imRepository.logout()
    accountInfo = null
    notifyAuthEvent(NEAuthEvent.LOGGED_OUT)
  }

  override fun addAuthListener(listener: NEAuthListener) {
    authListeners.addListener(listener)
  }

  override fun removeAuthListener(listener: NEAuthListener) {
    authListeners.removeListener(listener)
  }

  /**
   * An IM login state change. A broken connection is only noted; the login after it is told as
   * RECONNECTED. Any state that ends the login forgets the account.
   */
  private fun onIMAuthChanged(evt: IMAuthEvent) {
    RoomLog.i(TAG, "IM auth event: $evt")
    if (evt == IMAuthEvent.NET_BROKEN) {
      imNetBroken = true
      return
    }
    val authEvent = if (evt == IMAuthEvent.LOGGED_IN) {
      if (!imNetBroken) {
        return
      }
      imNetBroken = false
      NEAuthEvent.RECONNECTED
    } else {
      NEAuthEvent.values().firstOrNull { it.name == evt.name } ?: return
    }
    if (authEvent != NEAuthEvent.RECONNECTED && authEvent != NEAuthEvent.TOKEN_EXPIRED) {
      accountInfo = null
      imRepository.removeAuthListener(imAuthListener)
    }
    notifyAuthEvent(authEvent)
  }

  private fun notifyAuthEvent(evt: NEAuthEvent) {
    postLaunch {
      authListeners.notifyListeners { it.onAuthEvent(evt) }
    }
  }

  companion object {
    private const val TAG = "AuthService"
  }
}
