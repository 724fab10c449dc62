package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The uuid of whoever made the last change of a member state, set before the state itself so the
 * change event can name the operator.
 */
internal class OperatorRecord {
  var operator: String? = null

  fun updateFrom(other: OperatorRecord) {
    operator = other.operator
  }

  override fun toString(): String = "OperatorRecord($operator)"
}
