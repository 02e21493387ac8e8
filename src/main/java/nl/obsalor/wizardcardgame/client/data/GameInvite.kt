/*
 * Carries one game invitation: its ids, the inviting player, and creation and expiry times kept as
 * strings.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization maps each property by its Kotlin name.
 */
@Serializable
data class GameInvite(
    val inviteId: String,
    val gameId: String,
    val invitedBy: PlayerInfo,
    val inviteCreatedAt: String,
    val inviteExpiresAt: String
)
