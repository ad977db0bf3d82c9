/*
 * Holds a login and password as one kotlinx-serializable value.
 */
package com.drarilio.sms_sender_002

import kotlinx.serialization.Serializable

@Serializable
data class RequestLogin(val login: String, val password: String)
