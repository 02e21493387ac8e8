package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.GameStateResponse

class WizardApiClient {

    companion object {
        // Set to "dev" to test against a locally hosted server
        private const val BACKEND_ENV = "prod"
        private const val BACKEND_DEV_HOST = IP_ADDRESS_MY_PC
        private const val BACKEND_DEV_PORT = 8080
        private const val BACKEND_PROD_HOST = BuildKonfig.WIZARD_PROD_HOST
        private const val BACKEND_PROD_PORT = BuildKonfig.WIZARD_PROD_PORT

    }

    private val client: HttpClient
    private val baseUrl: String

    init {
        // Any value other than "dev" or "prod" throws during construction; dev uses plain HTTP,
        // prod uses HTTPS.
        this.baseUrl = when(BACKEND_ENV) {
            "dev" -> "http://$BACKEND_DEV_HOST:$BACKEND_DEV_PORT"
            "prod" -> "https://$BACKEND_PROD_HOST:$BACKEND_PROD_PORT"
            else -> throw UnsupportedOperationException("Unknown backend env: $BACKEND_ENV")
        }

        // Create HttpClient for Ktor requests
        this.client = HttpClient() {
            // Non-2xx responses throw a Ktor response exception here, so callers never decode an
            // error body as game state.
            expectSuccess = true
        }
    }

    suspend fun startRound(authId: String, gameId: String): GameStateResponse {
        val targetUrl = "${this.baseUrl}/api/game/${gameId}/startround"
        val responseJson = executeRequest {
            // Posted without a body; only the authId header is sent
            client.post<HttpResponse>(targetUrl) {
                header("authId", authId)
            }
        }
        // A body that doesn't match GameStateResponse throws a serialization exception instead of
        // returning partial state.
        return Json.decodeFromString(responseJson)
    }

}
