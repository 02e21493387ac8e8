/*
 * Serializable snapshot of one game: its players, per-round states, total scores and whether it
 * has ended.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, keyed by these property names.
 */
@Serializable
data class GameStateResponse(
    val gameId: String,
    val gameName: String,
    val players: Set<PlayerParticipation>,
    val maxRounds: Int,
    val rounds: List<RoundStateResponse>,
    val totalScore: List<PlayerScore>,
    val gameEnded: Boolean
)
