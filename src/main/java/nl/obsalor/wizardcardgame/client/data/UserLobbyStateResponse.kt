/*
 * Carries a lobby state snapshot that kotlinx.serialization can decode.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any field is missing.
 */
@Serializable
data class UserLobbyStateResponse(
    val availablePlayers: List<PlayerInfo>,
    val invites: List<GameInvite>,
    val keepAliveBefore: String,
    val myUser: LobbyPlayerInfo
)
