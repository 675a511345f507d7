/*
 * Data class holding a parameter's name, where, required flag and type, compared by value.
 */
package com.melvivia.ka.ui

data class PlaygroundParam(val name: String, val where: String, val required: Boolean, val type: String)
