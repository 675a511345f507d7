/*
 * Data class pairing a path and summary with an ordered PlaygroundParam list.
 */
package com.melvivia.ka.ui

data class PlaygroundEndpoint(
  val path: String,
  val summary: String,
  val params: List<PlaygroundParam>
)
