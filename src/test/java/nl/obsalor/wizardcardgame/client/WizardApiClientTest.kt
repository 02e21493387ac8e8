/*
 * Drives WizardApiClient against a StubWizardServer that is started when the test instance is
 * built. JUnit 5 makes a new instance for each test method by default, so each test gets its own
 * empty lobby and games, and stopServer closes that server after the test. The tests follow the
 * game's call order: players join the lobby, the leader creates a game and the others answer
 * invites, the leader starts a round, and players estimate and play in the order nextAction names.
 */
package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import nl.obsalor.wizardcardgame.stubs.StubWizardServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.time.Instant

class WizardApiClientTest {

    /**
     * Port 0 lets the system choose a free port, and baseUrl reads that port back from
     * server.port.
     */
    private val server = StubWizardServer(0).start()
    private val baseUrl = "http://localhost:${server.port}"
    private val apiClient = WizardApiClient(HttpClient(ClientConfigBlock), baseUrl)

    @AfterEach
    fun stopServer() = server.stop()

    @Test
    fun `players join the lobby, see it and stay listed`() = runBlocking<Unit> {
        val merlin = apiClient.joinLobby("Merlin", "wizard-1")
        val morgana = apiClient.joinLobby("Morgana", "wizard-2")

        assertEquals(listOf("Merlin", "Morgana"), apiClient.getOpenLobbyStatus().availablePlayers.map { it.name })
        val status = apiClient.getLobbyStatus(merlin.myUser.authId)
        assertEquals(merlin.myUser, status.myUser)
        assertEquals(2, status.availablePlayers.size)
        val keptAlive = apiClient.keepAliveInLobby(morgana.myUser.authId)
        // Keep-alive must move the deadline past the one given at join; both are ISO-8601 strings,
        // so they are parsed as Instant to compare them.
        assertTrue(Instant.parse(keptAlive.keepAliveBefore) > Instant.parse(morgana.keepAliveBefore))
    }

    @Test
    fun `invited players accept or reject a game`() = runBlocking<Unit> {
        val players = listOf("Merlin", "Morgana", "Radagast").map { apiClient.joinLobby(it, "wizard").myUser }
        val (leader, accepting, rejecting) = players
        val game = apiClient.createGame(leader.authId, "Test game", players.map { it.playerId }.toSet())

        val invite = apiClient.getLobbyStatus(accepting.authId).invites.single()
        assertEquals(leader.playerId, invite.invitedBy.playerId)
        assertEquals("Accepted", apiClient.acceptGameInvite(accepting.authId, invite).inviteState)
        val rejected = apiClient.getLobbyStatus(rejecting.authId).invites.single()
        assertEquals("Rejected", apiClient.rejectGameInvite(rejecting.authId, rejected).inviteState)

        val joinStates = apiClient.getGameState(leader.authId, game.gameId).players.associate { it.name to it.joinState }
        assertEquals(mapOf("Merlin" to "Joined", "Morgana" to "Joined", "Radagast" to "Rejected"), joinStates)
    }

    @Test
    fun `a round deals hands and takes estimates and cards in turn`() = runBlocking<Unit> {
        val (leader, other) = listOf("Merlin", "Morgana").map { apiClient.joinLobby(it, "wizard").myUser }
        val game = apiClient.createGame(leader.authId, "Test game", setOf(leader.playerId, other.playerId))
        apiClient.acceptGameInvite(other.authId, apiClient.getLobbyStatus(other.authId).invites.single())
        val round = apiClient.startRound(leader.authId, game.gameId).rounds.single()
        // sortedBy on a Boolean key puts false first, so the player that nextAction names comes
        // first: if it names Morgana, the keys are Merlin true and Morgana false, giving (Morgana,
        // Merlin).
        val (first, second) = listOf(leader, other).sortedBy { it.playerId != round.nextAction.playerId }

        val hand = apiClient.getRoundState(first.authId, game.gameId, round.id).playerHand
        // Round 1 deals one card to each player.
        assertEquals(1, hand.size)
        val refused = assertThrows<WizardException> {
            runBlocking { apiClient.estimateWins(second.authId, game.gameId, round.id, 0) }
        }
        // The out-of-turn estimate is refused with status 409, and the exception message is the
        // server's errorMessage.
        assertEquals(409, refused.error?.statusCode)
        assertEquals(refused.error?.errorMessage, refused.message)
        // With one card dealt, first bids to win it and second bids zero; after both estimates the
        // next action is PlayCard.
        apiClient.estimateWins(first.authId, game.gameId, round.id, 1)
        assertEquals("PlayCard", apiClient.estimateWins(second.authId, game.gameId, round.id, 0).nextAction.action)
        val played = apiClient.playCard(first.authId, game.gameId, round.id, hand.single())
        // With two players the trick is not complete after one card, so the draw still holds the
        // card just played.
        assertEquals(hand, played.currentDraw.map { it.playedCard })
        assertTrue(played.playerHand.isEmpty())
    }

    @Test
    fun `an unreachable server raises WizardException`() {
        // Stopping the server first makes the call fail to connect, and the message names the base
        // URL that was tried.
        server.stop()
        val refused = assertThrows<WizardException> { runBlocking { apiClient.getOpenLobbyStatus() } }
        assertEquals("Cannot reach Wizard API at '$baseUrl'", refused.message)
    }

    @Test
    fun `the default client calls the server that BuildKonfig names`() {
        // The no-argument client uses https with BuildKonfig's production host and port, and this
        // test depends on that host not answering.
        val refused = assertThrows<WizardException> { runBlocking { WizardApiClient().getOpenLobbyStatus() } }
        assertEquals("Cannot reach Wizard API at 'https://wizard-card-game.example:443'", refused.message)
    }
}
