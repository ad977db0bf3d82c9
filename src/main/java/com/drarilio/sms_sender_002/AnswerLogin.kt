/*
 * Models a serializable reply holding one session string, which decoding requires to be present.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerLogin(
    val session: String
)
