/*
 * Holds one auto-play player's name, wizard id and game-leader flag.
 */
package nl.obsalor.wizardcardgame.client.autoplaybot

data class AutoPlayerInfo(
	val playerName: String,
	val wizardId: String,
	val isGameLeader: Boolean
)
