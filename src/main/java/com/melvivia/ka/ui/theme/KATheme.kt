package com.melvivia.ka.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * KA palette helpers.
 */
object KATheme {
    val paperLight: Color = colorFromHex("#f5f3ee")
    val paperDark: Color = colorFromHex("#101410")
    val inkLight: Color = colorFromHex("#141814")
    val inkDark: Color = colorFromHex("#f0efe8")
    val lime: Color = colorFromHex("#d9f26b")
    val green: Color = colorFromHex("#1c5c41")

    /** Background paper colour matching the current theme mode. */
    fun paper(dark: Boolean): Color = if (dark) paperDark else paperLight

    /** Primary ink colour matching the current theme mode. */
    fun ink(dark: Boolean): Color = if (dark) inkDark else inkLight

    /** Surface colour for cards/sheets on the current paper. */
    fun surface(dark: Boolean): Color =
        if (dark) colorFromHex("#1a1f1a") else Color.White

    /** Secondary ink colour matching the current theme mode. */
    fun ink2(dark: Boolean): Color =
        colorFromHex(if (dark) "#a9b0a9" else "#4d5551")
}
