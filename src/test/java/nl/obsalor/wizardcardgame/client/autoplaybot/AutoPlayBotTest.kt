/*
 * Runs three AutoPlayBot instances through a two-round game against a StubWizardServer on a free
 * port, with bot 0 as game leader, and then checks the leader's final game state. It also checks
 * start order: bot 1 starts playing before any round exists, and bot 2 starts only after the
 * leader has started one.
 */
package nl.obsalor.wizardcardgame.client.autoplaybot

import io.ktor.client.HttpClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import nl.obsalor.wizardcardgame.client.ClientConfigBlock
import nl.obsalor.wizardcardgame.client.WizardApiClient
import nl.obsalor.wizardcardgame.stubs.StubWizardServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AutoPlayBotTest {

    @Test
    fun `three bots play a whole game until it has ended`() = runBlocking<Unit> {
        val server = StubWizardServer(0, rounds = 2).start()
        val apiClient = WizardApiClient(HttpClient(ClientConfigBlock), "http://localhost:${server.port}")
        val bots = (0..2).map { AutoPlayBot(apiClient, AutoPlayerInfo("Bot $it", "wizard-$it", isGameLeader = it == 0)) }

        // After 120 seconds the whole block is cancelled, so a stuck bot fails the test instead of
        // hanging it.
        withTimeout(120_000) {
            bots.map { it.prepareForGame(this) }.joinAll()
            // Bot 1 starts before the first round exists, bot 2 only after the leader started it
            val started = listOf(bots[1].playGame(this), bots[0].playGame(this))
            // Polls every 100 ms until the leader's state shows a first round.
            while (bots[0].gameState.rounds.isEmpty()) delay(100)
            (started + bots[2].playGame(this)).joinAll()
        }
        server.stop()
        val game = bots[0].gameState
        assertTrue(game.gameEnded)
        // Both rounds of the game have to be completed.
        assertEquals(2, game.rounds.count { it.roundCompleted })
        assertEquals(3, game.totalScore.size)
    }
}
