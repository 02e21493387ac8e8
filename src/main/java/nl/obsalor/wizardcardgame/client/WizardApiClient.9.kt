package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.EstimateRequest
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse

class WizardApiClient(
    private val client: HttpClient,
    private val baseUrl: String
) {
    companion object {
        /**
         * Parsed once and shared by every request.
         */
        private val jsonContentType = ContentType.parse("application/json")
    }

    /**
     * Posts the player's win estimate to the round endpoint and decodes the round state reply.
     */
    suspend fun estimateWins(
        authId: String,
        gameId: String,
        roundId: String,
        winEstimate: Int,
    ): UserRoundStateResponse {
        val targetUrl = "$baseUrl/api/game/$gameId/round/$roundId/estimate"
        val responseJson = executeRequest {
            client.post<HttpResponse>(targetUrl) {
                // authId is sent both in this header and in the body.
                header("authId", authId)
                body = EstimateRequest(authId, winEstimate)
                // The JSON content type lets the client's serializer encode the EstimateRequest
                // body as JSON.
                contentType(jsonContentType)
            }
        }
        // Decoding throws when the reply does not match UserRoundStateResponse, so a malformed
        // reply surfaces as an exception, not a partial state.
        return Json.decodeFromString(responseJson)
    }

}
