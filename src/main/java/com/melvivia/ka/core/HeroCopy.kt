package com.melvivia.ka.core

/** Copy cinématographique du hero. */
data class HeroCopy(val kicker: String?, val headline: String, val highlight: String?, val sub: String)
