package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Calls of the room service made while the kit initializes.
 */
internal interface InitRepository : RetrofitRepository<InitRepository.RetrofitInitService> {

    override fun getServiceType(): Class<RetrofitInitService> = RetrofitInitService::class.java

    interface RetrofitInitService
}
