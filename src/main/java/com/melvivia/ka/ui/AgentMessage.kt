package com.melvivia.ka.ui

import java.util.UUID

/** Un message du chat : rôle user, assistant ou tool (pastille d'outil).
 *  L'id est un UUID aléatoire par défaut.
 */
data class AgentMessage(val id: String = UUID.randomUUID().toString(), val role: String, var content: String)
