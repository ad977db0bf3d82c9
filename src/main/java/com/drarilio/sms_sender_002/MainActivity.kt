/*
 * An Android client for a web service that holds SMS mailings. One activity shows four Compose
 * screens: login, mailings for a date period, settings, and the messages of one mailing. The login
 * stores a session id that every later request carries. Each server call goes through askServer,
 * which runs the blocking JSON POST of SendToServer on the IO dispatcher and turns error replies
 * into text for ErrorRow. Top-level globals hold the state that the screens share with the
 * AutoSend service and NotificationBroadcast: session, reported message codes, send window,
 * auto-send flag and its error.
 */
package com.drarilio.sms_sender_002

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

//адрес веб-сервиса; здесь это stubs/server.py на этой машине (README)
var gvServerURL = "http://127.0.0.1:8080/"
/**
 * Set by a successful login and cleared on exit; every request after login sends it as its session
 * field.
 */
var gvSessionID = ""
//коды сообщений, отправка которых начата, и коды отправленных; сообщаются серверу
val gvMessagesStarted = ArrayList<String>()
val gvMessagesSent = ArrayList<String>()
//окно автоматической отправки, секунды от полуночи; конец 0 - до конца суток
var gvStartTime = 0L
/**
 * Example: 9:00 to 18:00 is gvStartTime 32400 and gvEndTime 64800.
 */
var gvEndTime = 0L
//автоматическая отправка: 0 - включена, 1 - выключена
val gvAutoSend = mutableIntStateOf(1)
/**
 * Writing through the Compose state makes the settings switch follow changes made by the service
 * or the broadcast receiver too.
 */
fun setGvAutoSend(value: Int) {gvAutoSend.intValue = value}
//ошибка автоматической отправки, её показывают экраны
val gvMessageErrorAS = mutableStateOf("")
/**
 * Written by AutoSend as well as by the screens, so ErrorRow recomposes when the service reports a
 * problem.
 */
fun setGvMessageErrorAS(message: String) {gvMessageErrorAS.value = message}

/**
 * Blocking POST of the JSON to the server's script; returns the reply's body, or on a failed call an
 * AnswerBase error reply with the reason, so it never throws. Call it off the main thread.
 */
fun SendToServer(script: String, json: String, log: Boolean = true): String {
    // The logged request is the full JSON body; pass log = false to keep a body out of the log.
    if (log) Log.d("SendToServer", "$script <- $json")
    val answer = try {
        val connection = URL(gvServerURL + script).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // Kotlin's toByteArray encodes UTF-8, which matches the charset in the header.
        connection.outputStream.use {it.write(json.toByteArray())}
        // Reading the input stream performs the request; HttpURLConnection throws an IOException
        // here for HTTP status 400 and above, so those replies also end in the catch below.
        connection.inputStream.bufferedReader().use {it.readText()}
    }
    catch (e: Exception) {
        // The fallback has the same shape as an error reply from the server, so callers treat a
        // failed connection like a server-reported error; a null exception message appears as
        // "null" in the text.
        Json.encodeToString(AnswerBase.serializer(), AnswerBase("error", "Ошибка соединения: ${e.message}"))
    }
    if (log) Log.d("SendToServer", "$script -> $answer")
    return answer
}

/**
 * With unknown keys ignored, AnswerBase can be decoded from any reply, however many fields that
 * reply's own type has.
 */
private val jsonAnswer = Json {ignoreUnknownKeys = true}

/** Asks the server off the main thread; an error reply is put in [error] and gives null. */
suspend fun <T> askServer(script: String, request: String, answer: KSerializer<T>, error: MutableState<String>): T? {
    // The blocking network call leaves the calling thread, so screens can call this from their
    // main-thread coroutine scopes.
    val answerstring = withContext(Dispatchers.IO) {SendToServer(script, request)}
    try {
        val answerbase = jsonAnswer.decodeFromString(AnswerBase.serializer(), answerstring)
        // Only the result "error" counts as a failure; any other result goes on to the full
        // decode.
        if (answerbase.result == "error") {
            error.value = answerbase.message
            return null
        }
        // Second decode into the caller's type; a reply that lacks a required field throws here
        // and is reported as a server error.
        val result = jsonAnswer.decodeFromString(answer, answerstring)
        // The error is cleared only on success, so an old message stays until a later request
        // succeeds or the user closes it.
        error.value = ""
        return result
    }
    catch (e: Exception) {
        error.value = "Ошибка сервера: ${e.message}"
        return null
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = MainActivityComposables.appContent)
    }
}

@Composable
fun AppNavigation() {
    // Screens are chosen by name; a name not listed in the when below shows nothing.
    val screen = remember {mutableStateOf("login")}
    // Set by tapping a mailing row and passed by value to MessagesScreen.
    val mailing = remember {mutableStateOf("")}  //код открытой рассылки
    // One error state serves all screens, so an error raised on one screen is still shown after
    // switching to another.
    val error = remember {mutableStateOf("")}
    MaterialTheme {
        when (screen.value) {
            "login" -> LoginScreen(screen, error)
            "mailings" -> MailingsScreen(screen, mailing, error)
            "settings" -> SettingsScreen(screen, error)
            "messages" -> MessagesScreen(screen, mailing.value, error)
        }
    }
}

/** The error of the last request and AutoSend's; [close], where a screen has it, clears both. */
@Composable
fun ErrorRow(error: MutableState<String>, close: (@Composable () -> Unit)?) {
    // Example: error "A" with an empty AutoSend error gives "A"; when both are set it gives
    // "A\nB"; when both are empty nothing is drawn.
    val text = listOf(error.value, gvMessageErrorAS.value).filter {it != ""}.joinToString("\n")
    if (text == "") return
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f).padding(8.dp), color = Color.Red)
        // Closing clears the AutoSend error too, not only the screen's own error.
        if (close != null) IconButton(onClick = {error.value = ""; setGvMessageErrorAS("")}, content = close)
    }
}

@Composable
fun LoginScreen(screen: MutableState<String>, error: MutableState<String>) {
    val login = remember {mutableStateOf("")}
    val password = remember {mutableStateOf("")}
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().padding(16.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        OutlinedTextField(login.value, {login.value = it}, label = MainActivityComposables.loginLabel)
        OutlinedTextField(password.value, {password.value = it}, label = MainActivityComposables.passwordLabel,
            visualTransformation = PasswordVisualTransformation())
        Button(onClick = {
            scope.launch {
                val request = Json.encodeToString(RequestLogin.serializer(), RequestLogin(login.value, password.value))
                val answer = askServer("mp_login.php", request, AnswerLogin.serializer(), error)
                // On failure the screen stays on login and askServer has already put the reason in
                // error.
                if (answer != null) {
                    gvSessionID = answer.session
                    screen.value = "mailings"
                }
            }
        }, Modifier.padding(16.dp), content = MainActivityComposables.loginButtonContent)
        ErrorRow(error, MainActivityComposables.loginErrorCloseIcon)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MailingsScreen(screen: MutableState<String>, mailing: MutableState<String>, error: MutableState<String>) {
    val context = LocalContext.current
    // Both ends start as today's date, so the first list holds only today's mailings.
    val period = remember {mutableStateOf(LocalDate.now() to LocalDate.now())}
    val reload = remember {mutableIntStateOf(0)}
    val choose = remember {mutableStateOf(false)}
    val mailings = remember {mutableStateOf(listOf<AppMailing>())}
    // Keyed on the period and on a counter, so choosing a new period or bumping reload runs the
    // request again; a change cancels a request still in flight and starts a new one.
    LaunchedEffect(period.value, reload.intValue) {
        val request = RequestMailings(gvSessionID, period.value.first.toString(), period.value.second.toString())
        val answer = askServer("mp_mailings.php", Json.encodeToString(RequestMailings.serializer(), request), AnswerMailings.serializer(), error)
        // On failure the previously loaded list stays on screen.
        if (answer != null) mailings.value = answer.mailings.map {AppMailing(it.code, it.date, it.name, it.quantity, it.sent)}
    }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${period.value.first} - ${period.value.second}", Modifier.weight(1f).padding(8.dp))
            IconButton(onClick = {choose.value = true}, content = MainActivityComposables.choosePeriodIcon)
            IconButton(onClick = {reload.intValue++}, content = MainActivityComposables.reloadMailingsIcon)
            IconButton(onClick = {screen.value = "settings"}, content = MainActivityComposables.settingsIcon)
            // Exit stops the service and switches auto send off before clearing the session, then
            // returns to login.
            IconButton(onClick = {
                context.stopService(Intent(context, AutoSend::class.java))
                setGvAutoSend(1)
                gvSessionID = ""
                error.value = ""
                screen.value = "login"
            }, content = MainActivityComposables.exitIcon)
        }
        ErrorRow(error, null)
        LazyColumn {
            items(mailings.value) {m ->
                Row(Modifier.fillMaxWidth().clickable {mailing.value = m.code; screen.value = "messages"}.padding(8.dp)) {
                    Text(m.date, Modifier.weight(1f))
                    Text(m.name, Modifier.weight(2f))
                    // Sent count over total count of the mailing.
                    Text("${m.sent} / ${m.quantity}")
                }
            }
        }
    }
    // The picker state is remembered only while the dialog is shown, so every opening starts with
    // no dates selected.
    if (choose.value) {
        val state = rememberDateRangePickerState()
        DatePickerDialog(onDismissRequest = {choose.value = false}, confirmButton = {
            TextButton(onClick = {
                //выбранные даты приходят как полночь UTC
                val start = state.selectedStartDateMillis?.let {Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()}
                val end = state.selectedEndDateMillis?.let {Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()}
                if (start != null) period.value = start to (end ?: start)
                choose.value = false
            }, content = MainActivityComposables.periodOkContent)
        }) {
            DateRangePicker(state, Modifier.weight(1f), title = MainActivityComposables.periodPickerTitle)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(screen: MutableState<String>, error: MutableState<String>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val notify = remember {mutableStateOf(false)}
    val editing = remember {mutableStateOf("")}  //"start" или "end", пока выбирается время
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only there.
    val permissions = listOf(Manifest.permission.SEND_SMS) +
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else listOf())
    //разрешения, которые уже есть, контракт возвращает сразу, не спрашивая
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The service starts only if every requested permission is granted; otherwise gvAutoSend
        // stays 1 and the switch, which reads it, stays off.
        if (it.values.all {granted -> granted}) {
            ContextCompat.startForegroundService(context, Intent(context, AutoSend::class.java))
            setGvAutoSend(0)
        }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (editing.value == "") "Настройки" else "Выберите время", Modifier.weight(1f))
            IconButton(onClick = {screen.value = "mailings"}, content = MainActivityComposables.settingsCloseIcon)
        }
        ErrorRow(error, null)
        // Turning the switch off stops the service at once; turning it on goes through the
        // permission request, and the service starts in the launcher callback.
        SettingRow("Автоматическая отправка", gvAutoSend.intValue == 0) {
            if (!it) {
                context.stopService(Intent(context, AutoSend::class.java))
                setGvAutoSend(1)
            }
            else launcher.launch(permissions.toTypedArray())
        }
        // notify starts false each time the screen opens; the switch sends the wanted value and
        // then shows the server's answer, and an error leaves it unchanged.
        SettingRow("Уведомлять администратора", notify.value) {
            scope.launch {
                val request = Json.encodeToString(RequestNotifyAdmin.serializer(), RequestNotifyAdmin(gvSessionID, it))
                val answer = askServer("mp_notify_admin.php", request, AnswerNotifyAdmin.serializer(), error)
                if (answer != null) notify.value = answer.notify
            }
        }
        if (editing.value == "") {
            val start = timeText(gvStartTime)
            // An end of 0 means the end of the day and is shown as 24:00: 86400 / 3600 = 24 and
            // 86400 / 60 % 60 = 0.
            val end = timeText(if (gvEndTime == 0L) 24*60*60L else gvEndTime)
            TextButton(onClick = {editing.value = "start"}) {Text("Начало отправки: $start")}
            TextButton(onClick = {editing.value = "end"}) {Text("Конец отправки: $end")}
        }
        else {
            val time = if (editing.value == "start") gvStartTime else gvEndTime
            // Example: 34200 seconds gives hour 34200 / 3600 = 9 and minute 570 % 60 = 30; an end
            // of 0 opens at 00:00 in 24-hour mode.
            val state = rememberTimePickerState((time / 3600).toInt(), (time / 60 % 60).toInt(), true)
            TimePicker(state)
            Button(onClick = {
                val seconds = state.hour * 3600L + state.minute * 60L
                if (editing.value == "start") gvStartTime = seconds else gvEndTime = seconds
                editing.value = ""
            }, content = MainActivityComposables.chooseTimeButtonContent)
        }
    }
}

@Composable
fun SettingRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f))
        Switch(checked, onCheckedChange)
    }
}

/**
 * Example: 34200 gives "09:30"; the hours are not wrapped, so 86400 gives "24:00".
 */
fun timeText(seconds: Long) = "%02d:%02d".format(seconds / 3600, seconds / 60 % 60)

@Composable
fun MessagesScreen(screen: MutableState<String>, mailing: String, error: MutableState<String>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val reload = remember {mutableIntStateOf(0)}
    val messages = remember {mutableStateOf(listOf<JsonMessage>())}
    // Checked codes survive a reload, so a code is still checked if the same message comes back.
    val checked = remember {mutableStateListOf<String>()}  //коды отмеченных сообщений
    // Keyed only on the counter: the mailing code is fixed while this screen is shown, and opening
    // another mailing composes the screen anew.
    LaunchedEffect(reload.intValue) {
        val request = Json.encodeToString(RequestMessages.serializer(), RequestMessages(gvSessionID, mailing))
        val answer = askServer("mp_messages.php", request, AnswerMessages.serializer(), error)
        if (answer != null) messages.value = answer.messages.toList()
    }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = {screen.value = "mailings"}, content = MainActivityComposables.backIcon)
            // Check all replaces the set with the codes of the messages loaded now.
            IconButton(onClick = {checked.clear(); checked.addAll(messages.value.map {it.code})},
                content = MainActivityComposables.checkAllIcon)
            IconButton(onClick = {checked.clear()}, content = MainActivityComposables.uncheckAllIcon)
            IconButton(onClick = {reload.intValue++}, content = MainActivityComposables.reloadMessagesIcon)
        }
        ErrorRow(error, MainActivityComposables.messagesErrorCloseIcon)
        LazyColumn(Modifier.weight(1f)) {
            items(messages.value) {m ->
                Row(Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(m.code in checked, {if (it) checked.add(m.code) else checked.remove(m.code)})
                    Column(Modifier.weight(1f)) {
                        Text(m.phone)
                        Text(m.text)
                    }
                    Text(m.status, Modifier.padding(4.dp))
                }
            }
        }
        Button(onClick = {
            scope.launch {
                // Keeps the order of the loaded list; checked codes not in the current list are
                // skipped.
                val send = messages.value.filter {it.code in checked}
                // The three lists run in parallel, index by index, and the blocking sends run off
                // the main thread.
                withContext(Dispatchers.IO) {context.sendMessages(send.map {it.code}, send.map {it.phone}, send.map {it.text})}
                // Reports whatever codes the global lists hold at this point, not only the ones
                // just sent.
                val request = Json.encodeToString(RequestSetStatuses.serializer(), RequestSetStatuses(gvSessionID, gvMessagesStarted, gvMessagesSent))
                val answer = askServer("mp_set_statuses.php", request, AnswerSuccess.serializer(), error)
                // The lists are cleared only after the server confirms success, so codes whose
                // report failed are reported again with the next send.
                if (answer != null && answer.success) {
                    gvMessagesStarted.clear()
                    gvMessagesSent.clear()
                }
                // Reloads in every case, so the statuses shown come from the server after the
                // send.
                reload.intValue++
            }
        }, Modifier.fillMaxWidth().padding(8.dp), content = MainActivityComposables.sendButtonContent)
    }
}
