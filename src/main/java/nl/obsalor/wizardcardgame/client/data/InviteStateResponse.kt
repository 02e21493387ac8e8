/*
 * Carries one player's invite state for a game as an immutable record that kotlinx.serialization
 * can encode and decode.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class InviteStateResponse(
        val id: String,
        val gameId: String,
        val playerId: String,
        val playerName: String,
        val inviteState: String
)
