/*
 * Holds a player's id and name as a kotlinx-serializable value with generated equality.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerInfo(
    val playerId: String,
    val name: String
)
