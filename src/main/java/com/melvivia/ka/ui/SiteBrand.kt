package com.melvivia.ka.ui

import androidx.compose.ui.graphics.Color

private data class SiteBrand(val id: String, val name: String, val accent: Color, val url: String)
