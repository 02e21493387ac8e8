package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.GameInvite
import nl.obsalor.wizardcardgame.client.data.InviteStateResponse

class WizardApiClient(private val client: HttpClient, private val baseUrl: String) {

    companion object {
        private const val AUTH_ID_HEADER = "authId"
    }

    /**
     * Sent as a GET with no body; the caller is identified only by the authId header.
     */
    suspend fun rejectGameInvite(authId: String, invite: GameInvite): InviteStateResponse {
        val targetUrl = "$baseUrl/api/lobby/invite/${invite.inviteId}/reject"
        val response = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }
        // The default Json throws a SerializationException on unknown keys or missing required
        // fields, so any change in the server's response shape fails here.
        return Json.decodeFromString<InviteStateResponse>(response)
    }

}
