/*
 * Serializable record pairing a player's id and name with the card that player played.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerDraw(val playerId: String, val name: String, val playedCard: CardEntity)
