/*
 * Serializable record of the player name, wizard id and client type sent to join a lobby.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class JoinLobbyRequest(
        val playerName: String,
        val wizardId: String,
        val clientType: String
)
