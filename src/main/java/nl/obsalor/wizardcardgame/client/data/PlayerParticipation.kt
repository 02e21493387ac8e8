/*
 * Holds a player's id, name and join state; joinState is a free-form String, so any value is
 * accepted.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerParticipation(
    val playerId: String,
    val name: String,
    val joinState: String
)
