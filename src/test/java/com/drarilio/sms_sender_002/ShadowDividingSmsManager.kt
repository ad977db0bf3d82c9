package com.drarilio.sms_sender_002

import android.telephony.SmsManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSmsManager

/** Robolectric's SmsManager can't divide a message (that asks the phone's SMS service): 67 characters a part here. */
@Implements(SmsManager::class)
class ShadowDividingSmsManager : ShadowSmsManager() {
    /**
     * A 140-character text gives parts of 67, 67 and 6 characters.
     */
    @Implementation
    fun divideMessage(text: String) = ArrayList(text.chunked(67))
}
