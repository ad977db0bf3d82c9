/*
 * Holds the fixed labels, icons and button contents that screens hand to Material 3 slot
 * parameters, each built once as a composable lambda value instead of being written inline at
 * every call site. The plain `() -> Unit` values fit slots such as label, title or icon. The
 * `RowScope` ones fit button content slots. None of them keeps state or takes arguments. All but
 * appContent only emit `Text`, `Icon` or `Spacer`, so any click or visibility logic stays with the
 * caller.
 */
@file:Suppress("RedundantVisibilityModifier")

package com.drarilio.sms_sender_002

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardDoubleArrowLeft
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drarilio.sms_sender_002.ui.theme.FontAlumniSans

/** Stateless composable lambdas shared by the screens of MainActivity.kt. */
internal object MainActivityComposables {
  /**
   * The one entry that is not a leaf: it draws nothing itself and hands the whole screen tree to
   * `AppNavigation`.
   */
  internal val appContent: @Composable () -> Unit = {
    AppNavigation()
  }

  internal val loginLabel: @Composable () -> Unit = {
    Text("Логин")
  }

  internal val passwordLabel: @Composable () -> Unit = {
    Text("Пароль")
  }

  /**
   * The `RowScope` receiver lets this lambda be passed straight as a button's content, whose
   * children are laid out in a row; the font comes from the app theme's `FontAlumniSans`.
   */
  internal val loginButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      "Войти",
      fontSize = 24.sp,
      fontWeight = FontWeight.Bold,
      fontFamily = FontAlumniSans
    )
  }

  /**
   * It draws the same icon as `settingsCloseIcon` and `messagesErrorCloseIcon`, but as a separate
   * value, so changing it leaves those two dialogs untouched.
   */
  internal val loginErrorCloseIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = ""
    )
  }

  internal val periodOkContent: @Composable RowScope.() -> Unit = {
    Text("OK")
  }

  /**
   * The 16dp padding is added around the title text inside whatever slot the picker gives it.
   */
  internal val periodPickerTitle: @Composable () -> Unit = {
    Text("Выберите период", Modifier.padding(16.dp))
  }

  internal val choosePeriodIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.SettingsEthernet,
      "Выбрать период"
    )
  }

  internal val reloadMailingsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Autorenew, "Обновить список")
  }

  internal val settingsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Settings, "Настройки")
  }

  internal val exitIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ExitToApp, "Выход")
  }

  internal val settingsCloseIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = ""
    )
  }

  /**
   * `TextAlign.Center` centers lines only within the `Text`'s own width; where the text sits in
   * the row is decided by the button.
   */
  internal val chooseTimeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      "Выбрать",
      fontSize = 24.sp,
      textAlign = TextAlign.Center
    )
  }

  internal val messagesErrorCloseIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = ""
    )
  }

  /**
   * It pairs with `uncheckAllIcon`; the caller picks which one to show.
   */
  internal val checkAllIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CheckBox, "Установить все")
  }

  internal val uncheckAllIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.CheckBoxOutlineBlank,
      "Снять все"
    )
  }

  internal val reloadMessagesIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Обновить"
    )
  }

  /**
   * The icon, then a `ButtonDefaults.IconSpacing` gap, then the label are placed left to right by
   * `RowScope`, so reordering these calls moves the icon after the text.
   */
  internal val sendButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Sms,
      contentDescription = "Отправить"
    )
    Spacer(Modifier.size(ButtonDefaults.IconSpacing))
    Text("Отправить")
  }

  /**
   * It is only the icon; the caller's button or click handler performs the actual back navigation.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.KeyboardDoubleArrowLeft,
      "Назад"
    )
  }
}
