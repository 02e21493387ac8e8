package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.CreateGameRequest
import nl.obsalor.wizardcardgame.client.data.GameStateResponse

class WizardApiClient(private val client: HttpClient, private val baseUrl: String) {

    companion object {
        private val jsonContentType = ContentType.Application.Json
    }

    suspend fun createGame(authId: String, gameName: String, players: Set<String>): GameStateResponse {
        val targetUrl = "${baseUrl}/api/game/start"

        val createGameResponse = executeRequest {
            client.post<HttpResponse>(targetUrl) {
                // The caller's authId travels as a header, not in the body.
                header("authId", authId)
                body = CreateGameRequest(gameName, players)
                // Declares the body as JSON so the request object is sent as JSON.
                contentType(jsonContentType)
            }
        }
        // executeRequest yields the response as text, which is decoded here into the game state.
        return Json.decodeFromString(createGameResponse)
    }

}
