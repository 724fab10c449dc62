/*
 * Hands out the kit's repositories by interface class. There are two lookups: shared repositories
 * are resolved through a Factory of BaseRepository builders, and Retrofit-backed repositories are
 * built from a map of constructors that take an AuthorizationProvider. Changing serverConfig sends
 * the new server URL to the RetrofitServiceRepository taken from the shared factory.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.im.IMEventsRepository
import com.netease.yunxin.kit.roomkit.impl.im.IMEventsRepositoryImpl
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.im.IMRepositoryImpl
import com.netease.yunxin.kit.roomkit.impl.utils.Factory

object RepositoryCenter {

    /**
     * The IMEventsRepository builder, and the RoomEventsRepository builder through
     * createRoomEventsRepository, both call ofRepo for IMRepository, so they depend on
     * IMRepository being registered in this same factory.
     */
    private val shared = Factory<BaseRepository>().apply {
        register(IMRepository::class.java) { createIMRepository() }
        register(RoomEventsRepository::class.java) { createRoomEventsRepository() }
        register(IMEventsRepository::class.java) {
            IMEventsRepositoryImpl(
                ofRepo(IMRepository::class.java)
            )
        }
        register(RetrofitServiceRepository::class.java, ::RetrofitServiceRepositoryImpl)
    }

    /**
     * The constructor is invoked on every ofRepo call with a provider, so each caller gets a new
     * instance bound to its own AuthorizationProvider instead of sharing one.
     */
    private val perCaller: Map<Class<out RetrofitRepository<*>>, (AuthorizationProvider) -> RetrofitRepository<*>> =
        mapOf(
            AuthRepository::class.java to ::AuthRepositoryImpl,
            RoomRepository::class.java to ::RoomRepositoryImpl,
            RtcRepository::class.java to ::RtcRepositoryImpl,
            LiveRepository::class.java to ::LiveRepositoryImpl,
            MessageRepository::class.java to ::MessageRepositoryImpl,
            SeatRepository::class.java to ::SeatRepositoryImpl,
            InviteRepository::class.java to ::InviteRepositoryImpl,
            WaitingRoomRepository::class.java to ::WaitingRoomRepositoryImpl,
            InitRepository::class.java to ::InitRepositoryImpl,
            NimRepository::class.java to ::NimRepositoryImpl,
        )

    /**
     * The unchecked cast holds only because each registration in shared pairs a class with a
     * builder that returns that type.
     */
    fun <T : BaseRepository> ofRepo(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return shared.getOrCreate(type) as T
    }

    fun <T : RetrofitRepository<*>> ofRepo(
        type: Class<T>,
        authorizationProvider: AuthorizationProvider
    ): T {
        // A type absent from perCaller throws NullPointerException here.
        @Suppress("UNCHECKED_CAST")
        return perCaller[type]!!.invoke(authorizationProvider) as T
    }

    private fun createIMRepository(): IMRepository = IMRepositoryImpl()

    /**
     * Room events come from the IM layer, so this resolves IMRepository through ofRepo.
     */
    private fun createRoomEventsRepository(): RoomEventsRepository =
        RoomEventsRepositoryImpl(ofRepo(IMRepository::class.java))

    /**
     * Assigning a value equal to the current one does nothing. A different value is stored first,
     * and then its serverUrl is passed to updateServerUrl.
     */
    var serverConfig = ServerConfig.getDEFAULT()
        set(value) {
            if (field != value) {
                field = value
                ofRepo(RetrofitServiceRepository::class.java).updateServerUrl(value.serverUrl)
            }
        }
}
