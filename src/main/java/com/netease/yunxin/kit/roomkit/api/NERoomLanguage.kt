package com.netease.yunxin.kit.roomkit.api

/**
 * 界面与提示语言，用于 [NERoomKit.switchLanguage]
 */
enum class NERoomLanguage
