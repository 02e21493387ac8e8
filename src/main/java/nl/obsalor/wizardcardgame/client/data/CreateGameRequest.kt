/*
 * Serializable request holding a game name and the player ids; being a Set, it keeps no duplicate
 * ids.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateGameRequest(val gameName: String, val playerIds: Set<String>)
