/*
 * Models a serializable reply whose mailings key holds an array of JsonMailing entries.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerMailings(
    val mailings: Array<JsonMailing>
)
