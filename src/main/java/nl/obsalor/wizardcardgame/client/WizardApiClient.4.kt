package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.UserLobbyStateResponse

class WizardApiClient(baseUrl: String) {

    // FIXME: Inject client for easier testing
    private val client = HttpClient {
        install(HttpTimeout) {
            // A request taking longer than 5 seconds, end to end, fails with a timeout exception.
            requestTimeoutMillis = 5000L
        }
    }
    // Server port is appended to the given base URL
    private val baseUrl: String = "$baseUrl:8080"

    // Lobby-related calls

    suspend fun keepAliveInLobby(authId: String): UserLobbyStateResponse {
        val targetUrl = "$baseUrl/api/lobby/keepalive"

        val response = executeRequest {
            client.get(targetUrl) {
                // The server identifies the lobby user by this header.
                header("authId", authId)
            }
        }

        // The target type is inferred from the return type; malformed or mismatched JSON throws.
        return Json.decodeFromString(response)
    }

    companion object
}
