/*
 * Serializable record of one lobby player, pairing a player id and an auth id with a name.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class LobbyPlayerInfo(
    val playerId: String,
    val authId: String,
    val name: String
) {
}
