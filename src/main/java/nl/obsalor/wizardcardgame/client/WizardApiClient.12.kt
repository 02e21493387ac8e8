package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.ErrorResponse
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse

class WizardApiClient(private val baseUrl: String) {

    private val client = HttpClient {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
    }

    suspend fun getRoundState(authId: String, gameId: String, roundId: String): UserRoundStateResponse {
        val targetUrl = "$baseUrl/api/game/$gameId/round/$roundId"
        val responseJson = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header("authId", authId)
            }
        }
        // A decode failure here is not wrapped in WizardException.
        return Json.decodeFromString(responseJson)
    }

    // Runs the request and returns its body; a failed call becomes a WizardException.
    private suspend fun executeRequest(requestExec: suspend () -> HttpResponse): String {
        try {
            val response = requestExec()
            return response.readText()
        } catch (re: ResponseException) {
            // Must stay before the generic catch, or API errors would lose their message. If the
            // body is not ErrorResponse JSON, the decode error escapes as-is, since sibling catch
            // clauses don't catch it.
            val errorJson = re.response.readText()
            val error = Json.decodeFromString<ErrorResponse>(errorJson)
            throw WizardException(error.errorMessage, error)
        } catch (e: Exception) {
            // Any other failure, including a failed body read, gets this same message.
            throw WizardException("Cannot reach Wizard API at '$baseUrl'")
        }
    }

    companion object
}
