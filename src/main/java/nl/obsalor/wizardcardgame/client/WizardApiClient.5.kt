package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.GameInvite
import nl.obsalor.wizardcardgame.client.data.InviteStateResponse

class WizardApiClient(
    private val client: HttpClient,
    private val baseUrl: String
) {

    companion object {
        private const val AUTHID_HEADER = "authId"
    }

    suspend fun acceptGameInvite(authId: String, invite: GameInvite): InviteStateResponse {
        val targetUrl = "${baseUrl}/api/lobby/invite/${invite.inviteId}/accept"
        val json = executeRequest {
            client.get(targetUrl) {
                // The authId travels only as this header and never appears in the URL.
                header(AUTHID_HEADER, authId)
            }
        }

        // The default Json instance throws on malformed bodies and on unknown keys, so an extra
        // response field fails the whole call.
        return Json.decodeFromString<InviteStateResponse>(json)
    }
}
