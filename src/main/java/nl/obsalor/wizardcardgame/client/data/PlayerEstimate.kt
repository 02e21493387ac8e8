/*
 * Serializable record pairing a player's id and name with that player's integer estimate.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerEstimate(val playerId: String, val name: String, val estimate: Int)
