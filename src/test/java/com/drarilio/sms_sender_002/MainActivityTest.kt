/*
 * Robolectric tests drive MainActivity through the Compose test rule against the Python stub
 * server. The server rule comes first, so the server is running and the globals are reset before
 * the activity is created. Tests find nodes by text and content description, grant permissions
 * through the application shadow, and read sent SMS from the SmsManager shadow.
 * ShadowDividingSmsManager splits texts into 67-character parts. The AutoSend tests build the
 * service directly and check its effects on the server, the SmsManager shadow and the globals.
 */
package com.drarilio.sms_sender_002

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import android.telephony.SmsManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.net.ServerSocket
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDividingSmsManager::class])
class MainActivityTest {
    @get:Rule(order = 0) val server = StubServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts nodes whose text contains the given text, so one message can match several nodes.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /**
     * Waits up to 10 seconds for exactly n matches; more matches than n keeps it waiting too.
     */
    private fun waitFor(text: String, n: Int = 1) = compose.waitUntil(10000) {count(text) == n}

    /**
     * Permissions are granted before the login, so later permission requests get their answers
     * without a dialog.
     */
    private fun logIn(password: String = "polaris", granted: Array<String> = arrayOf()) {
        shadowOf(compose.activity.application).grantPermissions(*granted)
        compose.onNodeWithText("Логин").performTextInput("operator")
        compose.onNodeWithText("Пароль").performTextInput(password)
        compose.onNodeWithText("Войти").performClick()
    }

    @Test
    fun logInListsTodaysMailingsAPeriodListsItsOwnAndExitReturnsToLogin() {
        logIn()
        waitFor("Акция дня")
        compose.onNodeWithText("Напоминание о записи").assertExists()
        assertEquals(0, count("Новости недели"))
        compose.onNodeWithContentDescription("Выбрать период").performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        val date = DateTimeFormatter.ofPattern("MMddyyyy")
        fields[0].performTextInput(LocalDate.now().minusDays(10).format(date))
        fields[1].performTextInput(LocalDate.now().minusDays(1).format(date))
        compose.onNodeWithText("OK").performClick()
        waitFor("Опрос клиентов")
        compose.onNodeWithText("Новости недели").assertExists()
        assertEquals(0, count("Акция дня"))
        compose.onNodeWithContentDescription("Выход").performClick()
        compose.onNodeWithText("Войти").assertExists()
    }

    @Test
    fun aServerErrorOrAFailedConnectionIsShownAndCloseClearsIt() {
        logIn("wrong")
        waitFor("Неверный логин или пароль")
        // The close icon of the login screen's error row has an empty content description.
        compose.onNodeWithContentDescription("").performClick()
        assertEquals(0, count("Неверный логин или пароль"))
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // the login ends in a connection error while the screen stays on login.
        gvServerURL = "http://127.0.0.1:${ServerSocket(0).use {it.localPort}}/"
        compose.onNodeWithText("Войти").performClick()
        waitFor("Ошибка соединения")
        assertEquals(1, count("Войти"))
    }

    @Test
    fun sendingSendsTheCheckedMessagesBySmsAndShowsThemSent() {
        logIn()
        waitFor("Акция дня")
        compose.onNodeWithText("Акция дня").performClick()
        waitFor("+79001110002")
        compose.onNodeWithContentDescription("Установить все").performClick()
        compose.onNodeWithContentDescription("Снять все").performClick()
        // After check all and uncheck all, only the second checkbox of the list is checked.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Отправить").performClick()
        waitFor("sent", 2)
        val sms = shadowOf(compose.activity.getSystemService(SmsManager::class.java))
        assertEquals("+79001110002", sms.lastSentTextMessageParams.destinationAddress)
        assertEquals("Скидка 10% только сегодня", sms.lastSentTextMessageParams.text)
        assertEquals(1, count("new"))
        compose.onNodeWithContentDescription("Назад").performClick()
        waitFor("Напоминание о записи")
        compose.onNodeWithText("Напоминание о записи").performClick()
        waitFor("+79001110004")
        compose.onNodeWithContentDescription("Установить все").performClick()
        compose.onNodeWithText("Отправить").performClick()
        waitFor("sent")
        assertEquals("+79001110004", sms.lastSentMultipartTextMessageParams.destinationAddress)
        // Two parts means the text is longer than 67 characters and was split by the shadow.
        assertEquals(2, sms.lastSentMultipartTextMessageParams.parts.size)
    }

    private fun statuses(mailing: String): List<String> {
        // Asks the server directly on the test thread, without the UI, using the session from the
        // login.
        val answer = SendToServer("mp_messages.php", """{"session": "$gvSessionID", "mailing": "$mailing"}""")
        return Json {ignoreUnknownKeys = true}.decodeFromString(AnswerMessages.serializer(), answer).messages.map {it.status}
    }

    /**
     * Reads the on/off state of the i-th toggleable node on screen.
     */
    private fun switchOn(i: Int) =
        compose.onAllNodes(isToggleable())[i].fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.On

    @Test
    fun theSettingsStartAutoSendReachTheServerAndSetTheWindow() {
        logIn(granted = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS))
        waitFor("Акция дня")
        compose.onNodeWithContentDescription("Настройки").performClick()
        // Toggle 0 is the auto-send switch and toggle 1 the admin notice, whose state changes only
        // after the server replies, hence the wait.
        compose.onAllNodes(isToggleable())[0].performClick()
        assertEquals(AutoSend::class.java.name, shadowOf(compose.activity.application).nextStartedService.component!!.className)
        assertTrue(switchOn(0))
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitUntil(5000) {switchOn(1)}
        compose.onNodeWithText("Начало отправки: 00:00").performClick()
        // The picker opens at 00:00 because the stub rule resets gvStartTime to 0; tapping 9 on
        // the dial gives 9 * 3600 = 32400.
        compose.onNodeWithContentDescription("9 hours").performClick()
        compose.onNodeWithText("Выбрать").performScrollTo().performClick()
        assertEquals(9 * 3600L, gvStartTime)
    }

    @Test
    fun autoSendSendsTheNewMessagesAndCloseInItsNotificationStopsIt() {
        logIn(granted = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS))
        waitFor("Акция дня")
        // The service is built and started directly, not through the settings switch.
        val service = Robolectric.buildService(AutoSend::class.java).create().startCommand(0, 1)
        try {
            compose.waitUntil(15000) {(statuses("1") + statuses("2")).all {it == "sent"}}
            val sms = shadowOf(service.get().getSystemService(SmsManager::class.java))
            assertEquals("+79001110004", sms.lastSentMultipartTextMessageParams.destinationAddress)
            assertEquals("+79001110002", sms.lastSentTextMessageParams.destinationAddress)
            // gvAutoSend is set to 0 so that the receiver switching it back to 1 can be observed.
            setGvAutoSend(0)
            val notification = shadowOf(service.get().getSystemService(NotificationManager::class.java)).allNotifications[0]
            // Fires the notification's first action and idles the main looper so that the
            // broadcast is delivered before the checks.
            notification.actions[0].actionIntent.send()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(AutoSend::class.java.name, shadowOf(compose.activity.application).nextStoppedService.component!!.className)
            assertEquals(1, gvAutoSend.intValue)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun withoutSendSmsAutoSendShowsWhyAndSwitchesItselfOff() {
        // No permission is granted, so the service cannot send; it must put the reason in
        // gvMessageErrorAS, shown by the mailings screen, and set gvAutoSend to 1.
        logIn()
        waitFor("Акция дня")
        setGvAutoSend(0)
        Robolectric.buildService(AutoSend::class.java).create().startCommand(0, 1).destroy()
        waitFor("Отсутствует разрешение на отправку SMS")
        assertEquals(1, gvAutoSend.intValue)
    }
}
