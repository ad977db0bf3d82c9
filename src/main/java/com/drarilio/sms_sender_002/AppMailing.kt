/*
 * Holds one mailing's code, date, name, and its quantity and sent counts.
 */
package com.drarilio.sms_sender_002

data class AppMailing (
        val code: String,
        val date: String,
        val name: String,
        val quantity: Int,
        val sent: Int
)
