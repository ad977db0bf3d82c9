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
internal object `ComposableSingletons$MainActivityKt` {
  /**
   * Root content lambda; it draws nothing itself and hands the whole screen tree to AppNavigation.
   */
  internal val `lambda$_1831304720`: @Composable () -> Unit = {
    AppNavigation()
  }

  internal val `lambda$993090969`: @Composable () -> Unit = {
    Text("Логин")
  }

  internal val `lambda$_949087496`: @Composable () -> Unit = {
    Text("Пароль")
  }

  /**
   * RowScope receiver means this can only be used as button content, where the text is laid out
   * inside the button's row.
   */
  internal val `lambda$_612699264`: @Composable RowScope.() -> Unit = {
    Text(
      "Войти",
      fontSize = 24.sp,
      fontWeight = FontWeight.Bold,
      fontFamily = FontAlumniSans
    )
  }

  /**
   * Empty contentDescription leaves this close icon unnamed for screen readers, unlike the other
   * icons here, which carry a Russian label.
   */
  internal val `lambda$_1650319910`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = ""
    )
  }

  internal val `lambda$759481166`: @Composable RowScope.() -> Unit = {
    Text("OK")
  }

  /**
   * Padding is applied to the text itself, so the title is inset by 16 dp inside whatever
   * container holds it.
   */
  internal val `lambda$478428246`: @Composable () -> Unit = {
    Text("Выберите период", Modifier.padding(16.dp))
  }

  internal val `lambda$63838884`: @Composable () -> Unit = {
    Icon(
      Icons.Filled.SettingsEthernet,
      "Выбрать период"
    )
  }

  internal val `lambda$_966732261`: @Composable () -> Unit = {
    Icon(Icons.Filled.Autorenew, "Обновить список")
  }

  internal val `lambda$_861567608`: @Composable () -> Unit = {
    Icon(Icons.Filled.Settings, "Настройки")
  }

  internal val `lambda$_1250899777`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ExitToApp, "Выход")
  }

  /**
   * Same close icon as the one above, kept as its own instance so each screen uses a separate
   * lambda.
   */
  internal val `lambda$_1420539211`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = ""
    )
  }

  /**
   * TextAlign.Center only centres the text within its own width, not within the button row.
   */
  internal val `lambda$195533964`: @Composable RowScope.() -> Unit = {
    Text(
      "Выбрать",
      fontSize = 24.sp,
      textAlign = TextAlign.Center
    )
  }

  /**
   * Third copy of the close icon; a change to one copy does not reach the other two.
   */
  internal val `lambda$1444316446`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = ""
    )
  }

  internal val `lambda$_1136492056`: @Composable () -> Unit = {
    Icon(Icons.Filled.CheckBox, "Установить все")
  }

  internal val `lambda$2127904095`: @Composable () -> Unit = {
    Icon(
      Icons.Filled.CheckBoxOutlineBlank,
      "Снять все"
    )
  }

  internal val `lambda$42061280`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Обновить"
    )
  }

  /**
   * Icon, spacer, text order gives the standard icon-button layout; the spacer width comes from
   * ButtonDefaults.IconSpacing, so the gap matches other buttons.
   */
  internal val `lambda$828424350`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Sms,
      contentDescription = "Отправить"
    )
    Spacer(Modifier.size(ButtonDefaults.IconSpacing))
    Text("Отправить")
  }

  internal val `lambda$699837975`: @Composable () -> Unit = {
    Icon(
      Icons.Filled.KeyboardDoubleArrowLeft,
      "Назад"
    )
  }
}
