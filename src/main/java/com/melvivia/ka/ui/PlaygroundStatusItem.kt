package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvivia.ka.ui.theme.KATheme

// Badge with the HTTP status code followed by the measured latency.
internal class PlaygroundStatusItem(
  private val status: MutableState<Int?>,
  private val latencyMs: MutableState<Long?>,
  private val dark: Boolean,
) {

  @Composable
  operator fun invoke(scope: LazyItemScope) {
    Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      val code = status.value
      val ok = code in 200..299
      Text(
        if (code == -1) "ERREUR" else "HTTP $code",
        modifier = Modifier
          .background(
            if (ok) KATheme.green else Color(0xFFC0392B),
            CircleShape,
          )
          .padding(horizontal = 9.dp, vertical = 4.dp),
        color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
      )
      latencyMs.value?.let {
        Text("$it ms", color = KATheme.ink2(dark), fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
      }
    }
  }
}
