package com.drarilio.sms_sender_002

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the "Закрыть" button of AutoSend's notification: stops the service and switches auto send off.
 */
class NotificationBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "STOP_BUTTON") {
            context.stopService(Intent(context, AutoSend::class.java))
            // Resetting the flag keeps the settings switch in step with the stopped service.
            setGvAutoSend(1)
        }
    }
}
