package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

/**
 * The mailing is named by its code.
 */
@Serializable
data class RequestMessages(val session: String, val mailing: String)
