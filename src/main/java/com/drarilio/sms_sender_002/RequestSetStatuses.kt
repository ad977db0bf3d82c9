package com.drarilio.sms_sender_002

import java.util.ArrayList

import kotlinx.serialization.Serializable

/**
 * Codes whose sending was started and codes that were sent; the server marks them "started" and "sent".
 */
@Serializable
data class RequestSetStatuses(val session: String, val messagesstarted: ArrayList<String>, val messagessent: ArrayList<String>)
