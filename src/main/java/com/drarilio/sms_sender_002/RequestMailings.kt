package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

/**
 * The period's first and last dates as yyyy-mm-dd, both included.
 */
@Serializable
data class RequestMailings(val session: String, val datestart: String, val dateend: String)
