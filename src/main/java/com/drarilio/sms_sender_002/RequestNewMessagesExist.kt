/*
 * Bundles a session string with two string lists into one serializable value.
 */
package com.drarilio.sms_sender_002

import java.util.ArrayList

import kotlinx.serialization.Serializable

@Serializable
data class RequestNewMessagesExist(val session: String, val messagesstarted: ArrayList<String>, val messagessent: ArrayList<String>)
