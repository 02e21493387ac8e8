package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.JoinLobbyRequest
import nl.obsalor.wizardcardgame.client.data.UserLobbyStateResponse
import nl.obsalor.wizardcardgame.client.provider.ClientProvider

class WizardApiClient(private val client: HttpClient, private val baseUrl: String) {
    /**
     * Join server lobby
     *
     * @param playerName the name of the player to use
     * @param wizardId   the Wizard image ID that the player uses
     * @return the state of the lobby the client just joined
     */
    suspend fun joinLobby(playerName: String, wizardId: String): UserLobbyStateResponse {
        val apiPath = "$baseUrl/api/lobby/join"
        val responseBody = this.executeRequest {
            client.post {
                url.takeFrom(apiPath)
                body = JoinLobbyRequest(playerName, wizardId, ClientProvider.getClientType())
                // The content type marks the request body as JSON so the body object is sent as
                // JSON.
                contentType(jsonContentType)
            }
        }
        // Default Json settings reject unknown keys, so a response with extra fields throws
        // instead of decoding.
        return Json.decodeFromString<UserLobbyStateResponse>(responseBody)
    }

    companion object {
        private val jsonContentType: ContentType = ContentType.Application.Json
    }
}
