package com.dormevo.calculator.dawdler.bean

/**
 * A user's feedback: content is the text and contact how to reach them; id is the one the server
 * gives it in its reply (null before, so it is not sent).
 */
data class FeedbackBean(
    var content: String,
    var contact: String,
    var id: Long? = null
)
