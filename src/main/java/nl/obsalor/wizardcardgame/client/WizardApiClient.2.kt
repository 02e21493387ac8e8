package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.UserLobbyStateResponse

class WizardApiClient(private val client: HttpClient, private val baseUrl: String) {
    // Requests the lobby state of the user identified by authId and decodes the JSON reply
    suspend fun getLobbyStatus(authId: String): UserLobbyStateResponse {
        // baseUrl should lack a trailing slash, or the path gets a double slash.
        val targetUrl = "$baseUrl/api/lobby/me"
        val jsonResponse = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header("authId", authId)
            }
        }
        // Decoding throws a SerializationException when the reply is not valid JSON or does not
        // match UserLobbyStateResponse.
        return Json.decodeFromString(jsonResponse)
    }

    companion object
}
