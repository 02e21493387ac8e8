package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.GameStateResponse

class WizardApiClient(private val baseUrl: String = "https://wizard-card-game.example") {

    private val client: HttpClient = HttpClient()

    suspend fun getGameState(authId: String, gameId: String): GameStateResponse {
        val targetUrl = "$baseUrl/api/game/$gameId"
        val responseJson = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                // The caller's authId goes in a request header and stays out of the URL.
                header("authId", authId)
            }
        }
        // The default Json throws if the body is malformed or has keys that GameStateResponse does
        // not declare.
        val responseObject = Json.decodeFromString<GameStateResponse>(responseJson)
        return responseObject
    }

    companion object
}
