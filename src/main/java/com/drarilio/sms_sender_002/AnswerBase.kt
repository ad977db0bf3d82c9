/*
 * Models a serializable reply with a result string; message takes its default when the input omits
 * it.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerBase(
    val result:     String,
    val message:    String = ""
)
