package com.evvirio.aungmyin.ui.activities

import io.reactivex.functions.Action

// Completion action for the comment list request; nothing to do.
object CommentListAction : Action {
    /**
     * Declared because Action.run may throw; this body never does.
     */
    @Throws(Exception::class)
    override fun run() {
    }
}
