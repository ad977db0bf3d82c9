/*
 * Serializable record carrying one boolean, serialized under the property name success.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerSuccess(
    val success: Boolean
)
