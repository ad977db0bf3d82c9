/*
 * Serializable record carrying one boolean, serialized under the property name exist.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerNewMessagesExist(
    val exist: Boolean
)
