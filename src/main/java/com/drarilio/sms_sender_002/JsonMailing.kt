/*
 * Serializable mailing record that adds delivered and not-delivered counts.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

/**
 * Property names such as not_delivered double as the JSON keys when decoding.
 */
@Serializable
data class JsonMailing (
        val date: String,
        val code: String,
        val name: String,
        val quantity: Int,
        val sent: Int,
        val delivered: Int,
        val not_delivered: Int
)
