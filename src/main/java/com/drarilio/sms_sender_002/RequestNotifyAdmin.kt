/*
 * Pairs a session string with a boolean notify flag for serialization.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class RequestNotifyAdmin(val session: String, val notify: Boolean)
