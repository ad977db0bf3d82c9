/*
 * Serializable record of one message's code, phone, text and status strings.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class JsonMessage (
        val code: String,
        val phone: String,
        val text: String,
        val status: String
)
