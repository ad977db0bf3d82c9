/*
 * Serializable record carrying one boolean, serialized under the property name notify.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerNotifyAdmin(
    val notify: Boolean
)
