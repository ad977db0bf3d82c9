/*
 * Runs a foreground service that, once a second and only inside a daily time window, polls a
 * server for queued messages, sends them as SMS from the phone and reports which ones it attempted
 * and which it sent. onStartCommand posts the persistent notification, checks permissions and
 * launches a polling coroutine that runs until isActive is cleared. The shared lists
 * gvMessagesStarted and gvMessagesSent carry results between iterations: sendMessages fills them,
 * each poll carries them to the server, and they are cleared only after the server accepts a poll
 * or, for the sent list, a status report.
 */
package com.drarilio.sms_sender_002

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.telephony.SmsManager
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.time.Duration
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.time.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class AutoSend : Service() {
    private val channelId = "autosend"
    /**
     * Assigned in onStartCommand before the loop starts; the loop reads it to look up active
     * notifications.
     */
    private lateinit var notificationManager: NotificationManager
    private var isActive = false   //цикл задания выполняется, пока флаг установлен

    override fun onBind(intent: Intent): IBinder? {return null}

    override fun onCreate() {isActive = false}

    /**
     * NotificationChannel exists only from API 26, which the annotation records.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //создание канала уведомлений
        val mChannel = NotificationChannel(channelId, "Полярис SMS", NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(mChannel)
        //tapIntent - это то, что произойдет, если нажать на уведомление
        val tapIntent = Intent(applicationContext, MainActivity::class.java)
        tapIntent.action = "com.drarilio.sms_sender.NOTIFICATION"
        // With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top receives the tap through
        // onNewIntent instead of a second copy being created.
        tapIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val tapPendingIntent = PendingIntent.getActivity(applicationContext, 0, tapIntent, PendingIntent.FLAG_IMMUTABLE)
        //stopIntent - это то, что произойдет, если нажать на кнопку закрытия в уведомлении
        val stopIntent = Intent(applicationContext, NotificationBroadcast::class.java)
        stopIntent.action = "STOP_BUTTON"
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent with this intent's
        // data; FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        val stopPendingIntent = PendingIntent.getBroadcast(applicationContext, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        //строим уведомление
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setContentTitle("Полярис SMS")
            .setContentText("Автоматическая отправка включена")
            .setContentIntent(tapPendingIntent)  //действие при нажатии на уведомление
            .addAction(R.drawable.ic_stat_name, "Закрыть", stopPendingIntent)  //кнопка "закрыть"
        //отображаем уведомление
        val notification: Notification = builder.build()
        try {
            // startForeground can throw, for example when the system forbids a foreground start at
            // that moment; the error is shown and the service stops without asking to be
            // restarted.
            startForeground(1, notification)
        } catch (e: Exception) {
            setGvMessageErrorAS("Ошибка при запуске сервиса: " + e.message)
            stopSelf()
            return START_NOT_STICKY
        }
        //проверяем есть ли разрешение на отправку сообщений
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            setGvMessageErrorAS("Отсутствует разрешение на отправку SMS. Включите автоматическую отправку в окне настроек и подтвердите разрешение.")
            setGvAutoSend(1)
            stopSelf()
            return START_NOT_STICKY
        }
        //для вывода уведомлений нужно разрешение (начиная с версии 13)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                setGvMessageErrorAS("Отсутствует разрешение на показ уведомлений. Включите автоматическую отправку в окне настроек и подтвердите разрешение.")
                setGvAutoSend(1)
                stopSelf()
                return START_NOT_STICKY
            }
        }
        //само задание
        isActive = true  //начинаем задание
        // Nothing cancels this coroutine; it ends only when the loop finds isActive false, which
        // onDestroy sets.
        CoroutineScope(Dispatchers.Default).launch {
            var messageCodes = ArrayList<String>()
            var messagePhones = ArrayList<String>()
            var messageTexts = ArrayList<String>()
            val json = Json {ignoreUnknownKeys = true}
            // Zero means no end limit: 86400 lies past the last second of the day, 86399, so with
            // gvStartTime 28800 sending runs from 08:00:00 to 23:59:59. Read once here, so a later
            // change to gvEndTime applies only on the next start, while gvStartTime is read each
            // tick.
            var endTime = if(gvEndTime == 0L) 24*60*60L else gvEndTime
            while (isActive) {  //цикл выполнения задания
                delay(Duration.ofSeconds(1))  //период отправки запросов, каждую секунду
                //проверяем находимся ли мы во временном интервале автоматической отправки
                val time_now = LocalTime.now().toSecondOfDay().toLong()
                // Both ends are inclusive seconds of the day; outside the window the iteration
                // only waits and sends no request.
                if (!(time_now in gvStartTime..endTime)) {
                    continue
                }
                //убеждаемся, что уведомление существует
                var notification_exist = false
                // If the notification with id 1 is no longer showing, it is posted again through
                // startForeground.
                for (item in notificationManager.activeNotifications) {
                    if (item.id == 1) {
                        notification_exist = true
                        break
                    }
                }
                if (!notification_exist) {
                    startForeground(1, notification)
                }
                //спрашиваем у сервера, есть ли новые сообщения
                var requestnewmessagesexist = RequestNewMessagesExist(gvSessionID, gvMessagesStarted, gvMessagesSent)
                var requestjson = Json.encodeToString(RequestNewMessagesExist.serializer(), requestnewmessagesexist)
                val answerstring = SendToServer("mp_new_messages_exist.php", requestjson, false)
                //при ошибке сервера приложение показывает пользователю сообщение, цикл продолжается
                try {
                    val answerbase = json.decodeFromString(AnswerBase.serializer(), answerstring)
                    if (answerbase.result == "error") {
                        setGvMessageErrorAS(answerbase.message)
                        continue
                    }
                }
                catch (e: Exception) {
                    setGvMessageErrorAS("Ошибка сервера: ${e.message}")
                    continue
                }
                //сообщения успешно отправлены или не были отправлены вообще
                gvMessagesStarted.clear()
                gvMessagesSent.clear()
                //пытаемся узнать есть новые сообщения
                val answerbasenewmessagesexist = json.decodeFromString(AnswerNewMessagesExist.serializer(), answerstring)
                if (!answerbasenewmessagesexist.exist) {
                    // An empty message clears any earlier error once a poll succeeds with nothing
                    // to send.
                    setGvMessageErrorAS("")
                    continue
                }
                //если есть, просим их отправить
                val answerstring2 = SendToServer("mp_new_messages.php", requestjson)
                //при ошибке сервера приложение показывает пользователю сообщение, цикл продолжается
                try {
                    val answerbase = json.decodeFromString(AnswerBase.serializer(), answerstring2)
                    if (answerbase.result == "error") {
                        setGvMessageErrorAS(answerbase.message)
                        continue
                    }
                }
                catch (e: Exception) {
                    setGvMessageErrorAS("Ошибка сервера: ${e.message}")
                    continue
                }
                val answersendmessages = json.decodeFromString(AnswerMessages.serializer(), answerstring2)
                // The three lists are refilled in the same order, so index i in each describes one
                // message.
                messageCodes.clear()
                messagePhones.clear()
                messageTexts.clear()
                for (m in answersendmessages.messages) {
                    messageCodes.add(m.code)
                    messagePhones.add(m.phone)
                    messageTexts.add(m.text)
                }
                sendMessages(messageCodes, messagePhones, messageTexts)
                // sendStatuses runs in its own coroutine, so its report may still be in flight
                // while the loop waits for the next tick.
                sendStatuses()
            }
            stopSelf()
        }
    // START_STICKY asks the system to recreate the service after it is killed and call
    // onStartCommand again, possibly with a null intent, which this method does not read.
    return START_STICKY
    }


    /**
     * Reports the latest batch at once instead of waiting for the next poll. On an error answer or
     * failed decode it returns quietly, leaving gvMessagesSent for the next poll; on success it
     * clears only gvMessagesSent, while gvMessagesStarted stays until a poll succeeds.
     */
    private fun sendStatuses() {
        if (gvMessagesSent.size == 0) {return}
        CoroutineScope(Dispatchers.Default).launch {
            val json = Json {ignoreUnknownKeys = true}
            var requestsetstatuses = RequestSetStatuses(gvSessionID, gvMessagesStarted, gvMessagesSent)
            val requestsetstatusesjson = Json.encodeToString(RequestSetStatuses.serializer(), requestsetstatuses)
            val answerstring = SendToServer("mp_set_statuses.php", requestsetstatusesjson)
            try {
                val answerbase = json.decodeFromString(AnswerBase.serializer(), answerstring)
                if (answerbase.result == "error") {return@launch}
            }
            catch (e: Exception) {return@launch}
            val answersuccess = json.decodeFromString(AnswerSuccess.serializer(), answerstring)
            if (answersuccess.success) {gvMessagesSent.clear()}
        }
    }

    /**
     * Clearing the flag ends the polling loop at its next check; an iteration already running
     * finishes first.
     */
    override fun onDestroy() {isActive = false}
}

/** Sends the messages by SMS from the phone; used by AutoSend and by the messages screen. */
fun Context.sendMessages(messageCodes:List<String>, messagePhones: List<String>, messageTexts: List<String>) {
    // From Android 12 the SmsManager comes from the context's system service; earlier versions use
    // the static default instance.
    val smsManager = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        getSystemService(SmsManager::class.java)
    }
    else {
        SmsManager.getDefault()
    }) as SmsManager
    // The lists are parallel: messagePhones and messageTexts need at least as many entries as
    // messageCodes, or indexing fails.
    for (i in messageCodes.indices) {
        val text = messageTexts[i]
        //попытка отправки сообщения
        gvMessagesStarted.add(messageCodes[i])
        // 70 characters is one SMS segment in 16-bit UCS-2 encoding; a longer text is split by
        // divideMessage and sent as a multipart message.
        if (text.length > 70) {
            val parts = smsManager.divideMessage(text)
            try {
                // No sent or delivery PendingIntents are passed, so success here means only that
                // the call did not throw, not that the message was delivered.
                smsManager.sendMultipartTextMessage(messagePhones[i], null, parts, null, null)
            }
            catch (e: Exception) {
                setGvMessageErrorAS("Ошибка при отправке сообщения: ${e.message}")
                continue
            }
        }
        else {
            try {
                smsManager.sendTextMessage(messagePhones[i], null, messageTexts[i], null,null)
            }
            catch (e: Exception) {
                setGvMessageErrorAS("Ошибка при отправке сообщения: ${e.message}")
                continue
            }
        }
        //сообщение получилось отправить
        gvMessagesSent.add(messageCodes[i])
    }
}
