/*
 * Serializable pair of a player id and that player's integer estimate.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class EstimateRequest(
  val playerId: String,
  val estimate: Int
)
