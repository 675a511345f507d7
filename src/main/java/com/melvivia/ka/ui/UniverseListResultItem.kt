package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KAItemRow
import java.nio.charset.StandardCharsets
import java.util.Base64

/** Row for one item; a click opens the item screen with the item passed as URL-safe Base64 JSON. */
internal class UniverseListResultItem(
    private val item: KAItem,
    private val controller: NavHostController,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    KAItemRow(
        item,
        Modifier.clickable {
          val enc:
              Base64.Encoder =
              Base64
                  .getUrlEncoder()
                  .withoutPadding()
          val encoded:
              String =
              enc
                  .encodeToString(ApiClient.json.encodeToString(KAItem.serializer(), item)
                      .toByteArray(StandardCharsets.UTF_8))
          controller.navigate("item/$encoded")
        },
    )
  }
}
