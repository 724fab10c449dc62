/*
 * Models a room template parsed with Gson: scene type, permissions, capability flags taken from
 * resource, and a role map keyed by role name.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomTemplateResult(
    val sceneType: String,
    private val roleConfigs: Map<String, RoomRole>,
    val permissions: Permissions,
    @SerializedName("resource")
    val supportedFeatures: RoomSupportedFeatures,
) {

    fun getRoles(): Set<RoomRole> {
        // Writes each map key into its role's name before returning, so every call mutates the
        // shared RoomRole objects again.
        roleConfigs.forEach {
            it.value.name = it.key
        }
        return roleConfigs.values.toSet()
    }
}
