/*
 * Drives one bot player through a round by polling the server until it is this player's turn, then
 * either sending a random win estimate or playing a random card from its hand. Every server call
 * replaces the shared roundState, and nextAction always reads from the latest copy. If the server
 * rejects a card, another card from the same hand is tried.
 */
package nl.obsalor.wizardcardgame.client.autoplaybot

import kotlinx.coroutines.delay
import nl.obsalor.wizardcardgame.client.WizardApiClient
import nl.obsalor.wizardcardgame.client.WizardException
import nl.obsalor.wizardcardgame.client.data.CardEntity
import nl.obsalor.wizardcardgame.client.data.NextAction
import nl.obsalor.wizardcardgame.client.data.Player
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse
import nl.obsalor.wizardcardgame.client.provider.Logger

class RoundPlayer(private val apiClient: WizardApiClient, private val player: Player, private val gameId: String, private var roundState: UserRoundStateResponse, private val logger: Logger? = null) {

    suspend fun playRound() {
        // The loop ends only when a refreshed state from the server reports the round completed.
        loopPoll@while (!roundState.roundCompleted) {
            pollRoundUntilMyTurn()

            // Any other action string does nothing, and the state is simply fetched again.
            when(nextAction.action) {
                "PlayCard" -> playCard()
                "EstimateWins" -> estimateWins()
            }

            // Refreshing after acting lets the loop condition see a round that ended with this
            // player's move.
            roundState = apiClient.getRoundState(player.authId, gameId, roundState.id)
        }
        logger?.writeLogLine("Player '${player.playerName}' ended playing round ${roundState.roundNumber}")
    }

    private suspend fun pollRoundUntilMyTurn() {
        var myTurn = false
        var roundCompleted = false
        // Returns as soon as it is this player's turn or the round is over, and sleeps between
        // polls only while waiting for a turn.
        while (!myTurn && !roundCompleted) {
            roundState = apiClient.getRoundState(player.authId, gameId, roundState.id)
            roundCompleted = roundState.roundCompleted
            myTurn = nextAction.playerId == player.id

            if (!myTurn) {
                delay(AutoPlayBot.awaitTurnDelay)
            }
        }
    }

    private suspend fun estimateWins() {
        // The range is inclusive, so round 3 picks from 0, 1, 2 or 3.
        val randomEstimate = (0..roundState.roundNumber).random()
        roundState =
            apiClient.estimateWins(player.authId, gameId, roundState.id, randomEstimate)
        logger?.writeLogLine("Player '${player.playerName}' estimated $randomEstimate win, ${printNextAction()}")
    }

    private suspend fun playCard() {
        val myCards = roundState.playerHand
        if (myCards.isEmpty()) {
            logger?.writeLogLine("Player '${player.playerName}' has no cards to play")
            return
        }

        // An empty current draw means this player leads the trick.
        val isFirstCard = roundState.currentDraw.isEmpty()
        if (isFirstCard) {
            logger?.writeLogLine("Player '${player.playerName}' starts a new hand")
        }

        sendCardUntilAccepted(roundState.id, myCards)
    }

    private suspend fun sendCardUntilAccepted(roundId: String, cards: List<CardEntity>, excluded: List<CardEntity> = listOf()) {
        // pick random cards until one is found that was not rejected before
        var card = cards.random()
        while (excluded.contains(card)) {
            card = cards.random()
        }
        try {
            roundState = apiClient.playCard(player.authId, gameId, roundId, card)
            logger?.writeLogLine("Player '${player.playerName}' played a card, ${printNextAction()}")
        } catch (we: WizardException) {
            // After a rejection, the state is fetched again and the rejected card is added to a
            // new copy of the excluded list. With a hand of three cards, a second rejection leaves
            // only one card to try.
            roundState = apiClient.getRoundState(player.authId, gameId, roundId)
            logger?.writeLogLine("Cannot play card: ${we.message}")
            val newExcluded = mutableListOf<CardEntity>()
            newExcluded.addAll(excluded)
            newExcluded.add(card)
            sendCardUntilAccepted(roundId, cards, newExcluded)
        }
    }

    /**
     * The default argument reads nextAction when the call is made, so it reflects the state just
     * stored.
     */
    private fun printNextAction(action: NextAction = nextAction): String {
        return "next action is '${action.action}' by player '${action.name}'"
    }

    private val nextAction: NextAction
        get() = roundState.nextAction

}
