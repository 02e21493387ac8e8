/*
 * Holds one round's state as seen by a user, with per-player estimates, wins, draws and scores,
 * plus the user's own hand.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

/**
 * No field has a default, so every key must be present when decoding; dominantCard is the only
 * field allowed to be null.
 */
@Serializable
data class UserRoundStateResponse(
    val id: String,
    val roundNumber: Int,
    val winEstimates: List<PlayerEstimate>,
    val handWins: List<PlayerScore>,
    val dominantCard: CardEntity?,
    val playerHand: List<CardEntity>,
    val currentDraw: List<PlayerDraw>,
    val nextAction: NextAction,
    val roundCompleted: Boolean,
    val roundScore: List<PlayerScore>
)
