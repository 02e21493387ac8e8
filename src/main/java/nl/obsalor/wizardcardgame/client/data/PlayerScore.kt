/*
 * Holds a player's id, name and integer score as a kotlinx-serializable value.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerScore(val playerId: String, val name: String, val score: Int)
