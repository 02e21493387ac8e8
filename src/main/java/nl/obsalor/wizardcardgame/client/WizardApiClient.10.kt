package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.CardEntity
import nl.obsalor.wizardcardgame.client.data.PlayCardRequest
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse

class WizardApiClient(private val baseUrl: String) {
    private val client = HttpClient()

    suspend fun playCard(authId: String,
                         gameId: String,
                         roundId: String,
                         card: CardEntity): UserRoundStateResponse {
        // gameId and roundId are inserted into the path unescaped, so both must already be
        // URL-safe. A baseUrl ending in a slash yields a double slash.
        val targetUrl = "$baseUrl/api/game/$gameId/round/$roundId/play"
        val responseJson = executeRequest {
            client.post<HttpResponse>(targetUrl) {
                // authId is sent twice, as this header and inside the request body.
                header("authId", authId)
                body = PlayCardRequest(authId, card)
                contentType(jsonContentType)
            }
        }
        // Throws a SerializationException when the response text does not match
        // UserRoundStateResponse.
        return Json.decodeFromString<UserRoundStateResponse>(responseJson)
    }

    companion object {
        private lateinit var jsonContentType: ContentType
    }
}
