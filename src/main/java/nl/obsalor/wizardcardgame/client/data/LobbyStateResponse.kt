/*
 * Serializable lobby response that carries the available players as a list of PlayerInfo entries.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class LobbyStateResponse(
    val availablePlayers: List<PlayerInfo>
) {
}
