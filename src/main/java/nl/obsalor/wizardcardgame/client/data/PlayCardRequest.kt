/*
 * Serializable payload pairing a player id with a CardEntity.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayCardRequest(val playerId: String, val card: CardEntity)
