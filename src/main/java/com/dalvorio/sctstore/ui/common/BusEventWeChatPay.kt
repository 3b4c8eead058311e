/*
 * Immutable event holding one payment success flag, which is false unless set.
 */
package com.dalvorio.sctstore.ui.common

data class BusEventWeChatPay(val isSuccess: Boolean = false)
