/*
 * A shared RxJava Action whose run body is empty, so invoking it does nothing.
 */
package com.evvirio.aungmyin.ui.activities

import io.reactivex.functions.Action

object CallCommentListAction : Action {
    override fun run() {

    }
}
