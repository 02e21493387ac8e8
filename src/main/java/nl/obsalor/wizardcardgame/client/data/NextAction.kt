/*
 * Serializable record pairing an action string with a player's id and name.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class NextAction(val action: String, val playerId: String, val name: String)
