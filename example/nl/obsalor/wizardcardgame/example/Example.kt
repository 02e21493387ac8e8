/*
 * Builds one Ktor HttpClient that decodes JSON with kotlinx, wraps it in a single WizardApiClient
 * that all three bots share, and gives each bot a logger that prints through println. Every bot
 * finishes prepareForGame before any bot starts playGame, and the results are read from the first
 * bot's game state.
 */
package nl.obsalor.wizardcardgame.example

import io.ktor.client.HttpClient
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import nl.obsalor.wizardcardgame.client.WizardApiClient
import nl.obsalor.wizardcardgame.client.autoplaybot.AutoPlayBot
import nl.obsalor.wizardcardgame.client.autoplaybot.AutoPlayerInfo
import nl.obsalor.wizardcardgame.client.provider.Logger

// Three bots play one whole game on the server at the given base URL, then the scores are printed.
fun main(args: Array<String>) = runBlocking {
    val httpClient = HttpClient {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
    }
    val apiClient = WizardApiClient(httpClient, args.getOrElse(0) { "http://localhost:8080" })
    val logger = object : Logger {
        override fun writeLogLine(message: String?) = println(message)
    }
    val bots = listOf("Merlin", "Morgana", "Radagast").mapIndexed { i, name ->
        AutoPlayBot(apiClient, AutoPlayerInfo(name, "wizard-$i", isGameLeader = i == 0), logger)
    }
    // joinAll waits for every preparation job before any play job is launched in this scope.
    bots.map { it.prepareForGame(this) }.joinAll()
    bots.map { it.playGame(this) }.joinAll()

    println("Final scores of game ${bots[0].gameState.gameName}:")
    bots[0].gameState.totalScore.forEach { println("  ${it.name}: ${it.score}") }
    // Closed only after the scores are printed, because every bot's calls go through this client.
    httpClient.close()
}
