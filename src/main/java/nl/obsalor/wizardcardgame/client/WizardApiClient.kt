package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.ContentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.LobbyStateResponse

class WizardApiClient(private val client: HttpClient, private val baseUrl: String) {

    // Requests the lobby endpoint and decodes the JSON reply.
    suspend fun getOpenLobbyStatus(): LobbyStateResponse {
        // A trailing slash on baseUrl would produce a double slash here.
        val targetUrl = "$baseUrl/api/lobby"
        val responseBody = executeRequest { client.get(targetUrl) }

        // Default Json rejects unknown keys, so an extra field in the reply throws
        // SerializationException.
        return Json.decodeFromString(responseBody)
    }

    companion object {
        private val jsonContentType = ContentType.parse("application/vnd.any.response+json")
    }
}
