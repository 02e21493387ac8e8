/*
 * Carries one round's state as a kotlinx.serialization data class: per-player estimates and
 * scores, an optional dominant card, progress counters and the next action.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so default decoding needs every key present, and only
 * dominantCard may hold null.
 */
@Serializable
data class RoundStateResponse(
    val id: String,
    val roundNumber: Int,
    val winEstimates: List<PlayerEstimate>,
    val dominantCard: CardEntity?,
    val handsCompleted: Int,
    val roundCompleted: Boolean,
    val nextAction: NextAction,
    val roundScore: List<PlayerScore>,
)
