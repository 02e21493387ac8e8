/*
 * Runs one automated player through a game via the API client, from the lobby to the end of the
 * last round. prepareForGame joins the lobby. A non-leader then polls for an invite and accepts
 * the first one, while the leader waits for exactly three available players and creates a game
 * with them. Both then wait until every game player is "Joined". playGame relies on authId, player
 * and gameState set by prepareForGame, so it must run after that job completes; it hands each
 * round to a new RoundPlayer, with only the leader starting rounds.
 */
package nl.obsalor.wizardcardgame.client.autoplaybot

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.obsalor.wizardcardgame.client.WizardApiClient
import nl.obsalor.wizardcardgame.client.data.GameInvite
import nl.obsalor.wizardcardgame.client.data.GameStateResponse
import nl.obsalor.wizardcardgame.client.data.Player
import nl.obsalor.wizardcardgame.client.data.PlayerInfo
import nl.obsalor.wizardcardgame.client.data.RoundStateResponse
import nl.obsalor.wizardcardgame.client.data.UserLobbyStateResponse
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse
import nl.obsalor.wizardcardgame.client.provider.Logger

class AutoPlayBot(private val apiClient: WizardApiClient,
                  private val info: AutoPlayerInfo,
                  private val logger: Logger? = null) {
    
    /**
     * These properties are only assigned inside the coroutines and polling methods below; reading
     * one before its first assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var lobbyState: UserLobbyStateResponse
    private lateinit var authId: String
    private lateinit var player: Player
    /**
     * Readable from outside but only replaced here, each time a game-state response arrives, so it
     * holds the latest fetched snapshot.
     */
    lateinit var gameState: GameStateResponse
        private set
    private lateinit var roundState: UserRoundStateResponse

    companion object {
        private const val halfSecondInMillis = 500L
        private const val awaitFirstRoundDelay = halfSecondInMillis * 2 // 1 second between lobby polls
        const val awaitTurnDelay = halfSecondInMillis * 4 // 2 seconds between turn actions
    }

    fun prepareForGame(scope: CoroutineScope): Job = scope.launch {
        logger?.writeLogLine("Setting up autoplayer for player '${info.playerName}' ${if (info.isGameLeader) "(game leader)" else ""}")

        lobbyState = apiClient.joinLobby(info.playerName, info.wizardId)
        authId = lobbyState.myUser.authId
        player = Player(lobbyState.myUser.playerId, lobbyState.myUser.authId, lobbyState.myUser.name)
        if (!info.isGameLeader) {
            val invites = pollLobbyForInvites()
            // The list cannot be empty here because pollLobbyForInvites returns only a non-empty
            // list; when several invites exist, only the first is accepted.
            val invite = invites.first()
            logger?.writeLogLine("Player '${info.playerName}' accepts invite ${invite.inviteId} for game ${invite.gameId}")

            apiClient.acceptGameInvite(authId, invite)
            gameState = apiClient.getGameState(authId, invite.gameId)
            logger?.writeLogLine("Player '${info.playerName}' has joined game ${gameState.gameId}")
        }
        else {
            val allPlayers = pollLobbyForPlayers()
            gameState = createGame(allPlayers)
            logger?.writeLogLine("Player '${info.playerName}' created game with id: ${gameState.gameId}")
        }

        // Both branches reach this wait, so the leader also blocks until every invited player has
        // joined.
        waitUntilAllInvitesAccepted()
    }

    fun playGame(scope: CoroutineScope): Job = scope.launch {

        // If no round exists yet, start round or poll until round created
        gameState = apiClient.getGameState(authId, gameState.gameId)
        // Only the game leader starts rounds. Every other player waits for the leader's round to
        // appear, or joins it when it has already started.
        if (gameState.rounds.isEmpty()) {
            if (info.isGameLeader) {
                logger?.writeLogLine("Player '${info.playerName}' will start the first round")
                startNewRound()
            } else {
                logger?.writeLogLine("Player '${info.playerName}' will wait until first round has started")
                pollGameUntilRoundCreated()
            }
        } else if (!gameState.gameEnded) {
            pollGameUntilRoundCreated()
        }

        var hasGameEnded = gameState.gameEnded
        while (!hasGameEnded) {
            // roundState was set just before by startNewRound or pollGameUntilRoundCreated, so
            // each RoundPlayer gets the state of the round about to be played.
            val roundPlayer = RoundPlayer(apiClient, player, gameState.gameId, roundState, logger)
            roundPlayer.playRound()

            // Check if game is finished after round completion
            gameState = apiClient.getGameState(authId, gameState.gameId)
            hasGameEnded = gameState.gameEnded

            // If game not finished, start next round or poll until round created
            if (!hasGameEnded) {
                if (info.isGameLeader) {
                    startNewRound()

                } else {
                    // Wait for round creation
                    pollGameUntilRoundCreated()
                }
            }
        }
    }

    /**
     * Returns only when the lobby lists exactly three available players, so four or more keep it
     * polling. With two, it waits 1000 ms and polls again. It throws once the own playerId is
     * missing from the available list.
     */
    suspend fun pollLobbyForPlayers(): List<PlayerInfo> {
        lobbyState = apiClient.getLobbyStatus(authId)
        // The lobby response carries an authId, and every later request in this class uses the
        // newest one.
        authId = lobbyState.myUser.authId // Resolve new authId from lobby polling request
        var available = lobbyState.availablePlayers
        while (true) {
            if (available.size == 3) // TODO: Hardcoded size for gathering players to create new game
                return available

            lobbyState = apiClient.getLobbyStatus(authId)
            authId = lobbyState.myUser.authId // Resolve new authId from lobby polling request
            available = lobbyState.availablePlayers
            val myUserId = lobbyState.myUser.playerId

            // Still some more players needed?
            if (available.any { it.playerId == myUserId }) {
                // Retry soon
                delay(awaitFirstRoundDelay)

            } else {
                // Player has joined a game in the meantime!
                throw IllegalStateException("No longer in lobby")
            }
        }
    }

    /**
     * Returns the first non-empty invite list seen; between empty polls it waits 1000 ms and
     * throws if the own player no longer appears among the available players.
     */
    suspend fun pollLobbyForInvites(): List<GameInvite> {
        lobbyState = apiClient.getLobbyStatus(authId)
        authId = lobbyState.myUser.authId // Resolve new authId from lobby polling request
        var invites = lobbyState.invites
        while (true) {
            if (invites.isNotEmpty())
                return invites

            lobbyState = apiClient.getLobbyStatus(authId)
            authId = lobbyState.myUser.authId // Resolve new authId from lobby polling request
            invites = lobbyState.invites
            val myUserId = lobbyState.myUser.playerId

            // Still no invite received?
            if (lobbyState.availablePlayers.any { it.playerId == myUserId }) {
                // Retry soon
                delay(awaitFirstRoundDelay)

            } else {
                // Player has joined a game in the meantime!
                throw IllegalStateException("No longer in lobby")
            }
        }
    }

    suspend fun createGame(allPlayers: List<PlayerInfo>): GameStateResponse {
        // Mapping into a Set means a duplicate playerId in the list is sent only once.
        return apiClient.createGame(authId, "Autoplayer Game", allPlayers.map { pi -> pi.playerId }.toSet())
    }

    suspend fun waitUntilAllInvitesAccepted() {
        // Starting with two different values makes the loop body run at least once. The delay also
        // follows the final, matching check, so this waits at least 2000 ms.
        var playerCount = -1
        var joinedCount = -2

        while(playerCount != joinedCount) {
            // Always sync local state with remote
            logger?.writeLogLine("Player '${info.playerName}' checks state of ${gameState.gameId}")
            gameState = apiClient.getGameState(authId, gameState.gameId)
            playerCount = gameState.players.size
            // Only a joinState equal to "Joined" counts; with 3 players and 2 joined it logs "2/3"
            // and polls again.
            joinedCount = gameState.players.filter { p -> p.joinState == "Joined" }.size
            logger?.writeLogLine("Player '${info.playerName}' sees that $joinedCount/$playerCount invites are accepted")
            delay(awaitTurnDelay)
        }
    }

    suspend fun startNewRound() {
        // The game state returned by startRound already contains the new round, which
        // getLatestRound then picks out by its highest roundNumber.
        gameState = apiClient.startRound(authId, gameState.gameId)
        val latestRound = getLatestRound()
        roundState = apiClient.getRoundState(authId, gameState.gameId, roundId = latestRound.id)
        logger?.writeLogLine("Player '${info.playerName}' created round ${latestRound.roundNumber}")
    }

    suspend fun pollGameUntilRoundCreated() {
        while (true) {
            gameState = apiClient.getGameState(authId, gameState.gameId)

            // Wait for started round
            val incompleteRounds = gameState.rounds.filter { !it.roundCompleted }
            if (incompleteRounds.isEmpty()) {
                logger?.writeLogLine("No round created yet. Player '${info.playerName}' waiting ${awaitFirstRoundDelay}ms to retry...")
                delay(awaitFirstRoundDelay)
                continue
            }
            break
        }

        // Join current round
        val latestRound = getLatestRound()
        logger?.writeLogLine("Player '${info.playerName}' joins the round ${latestRound.roundNumber}")
        roundState = apiClient.getRoundState(authId, gameState.gameId, latestRound.id)
    }

    private fun getLatestRound(): RoundStateResponse {
        // The !! throws NullPointerException when there are no rounds. Both callers reach this
        // only after startRound or after seeing at least one incomplete round.
        return gameState.rounds.maxByOrNull { r -> r.roundNumber }!!
    }
}
