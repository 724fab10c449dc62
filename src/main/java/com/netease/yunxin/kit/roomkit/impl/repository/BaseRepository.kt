package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * A repository that RepositoryCenter keeps one shared instance of, built on first request.
 */
interface BaseRepository
