/*
 * Member property change event for a name change, keeping the old and new names plus an optional
 * operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class UserNameChange(
        override val source: RoomMemberImpl,
        override val oldValue: String,
        override val newValue: String,
        val operator: String?
) : MemberPropertyChangeEvent() {

    /**
     * Joins class name, member uuid, current name, old-to-new value and operator, which prints as
     * null when absent.
     */
    override fun toString(): String {
        return "${javaClass.simpleName}(${source.userUuid}, ${source.name}, " +
                "$oldValue -> $newValue, operateBy: $operator)"
    }
}
