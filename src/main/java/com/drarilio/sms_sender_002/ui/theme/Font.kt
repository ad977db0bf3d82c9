/*
 * Declares the app's Alumni Sans font family from its font resource.
 */
package com.drarilio.sms_sender_002.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.drarilio.sms_sender_002.R

val FontAlumniSans = FontFamily(Font(R.font.alumni_sans))
