/*
 * Serializable wrapper for a messages array of JsonMessage; data-class equality compares that
 * array by reference, not contents.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class AnswerMessages(
    val messages: Array<JsonMessage>
)
