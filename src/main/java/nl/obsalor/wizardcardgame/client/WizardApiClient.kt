/*
 * Wraps the Wizard card game's HTTP API in suspend functions, one per endpoint. Each method builds
 * a URL under baseUrl and sends a GET or POST through the Ktor HttpClient, adding the player's
 * authId header where the endpoint needs it. It passes the call to executeRequest to get the body
 * as text, then decodes that text with kotlinx Json into the method's return type. executeRequest
 * turns failed calls into WizardException, but decoding a successful body happens in each caller,
 * outside that wrapping.
 */
package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.ResponseException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.CardEntity
import nl.obsalor.wizardcardgame.client.data.CreateGameRequest
import nl.obsalor.wizardcardgame.client.data.ErrorResponse
import nl.obsalor.wizardcardgame.client.data.EstimateRequest
import nl.obsalor.wizardcardgame.client.data.GameInvite
import nl.obsalor.wizardcardgame.client.data.GameStateResponse
import nl.obsalor.wizardcardgame.client.data.InviteStateResponse
import nl.obsalor.wizardcardgame.client.data.JoinLobbyRequest
import nl.obsalor.wizardcardgame.client.data.LobbyStateResponse
import nl.obsalor.wizardcardgame.client.data.PlayCardRequest
import nl.obsalor.wizardcardgame.client.data.UserLobbyStateResponse
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse
import nl.obsalor.wizardcardgame.client.provider.ClientProvider

class WizardApiClient(private val client: HttpClient, private val baseUrl: String) {

    // Picks the server from BACKEND_ENV and builds its own HttpClient
    constructor() : this(
        // Create HttpClient for Ktor requests
        HttpClient() {
            // Installs JSON so that request bodies are sent as JSON.
            ClientConfigBlock(this)
            install(HttpTimeout) {
                // A request running past 5000 ms fails with a timeout exception, which is not a
                // ResponseException, so executeRequest reports it as the generic "Cannot reach"
                // error.
                requestTimeoutMillis = 5000L
            }
            // Makes Ktor throw a ResponseException on unsuccessful status codes; executeRequest
            // relies on this to read the ErrorResponse body, and without it an error body would
            // reach the callers' decoders as if it were a success.
            expectSuccess = true
        },
        when(BACKEND_ENV) {
            "dev" -> "http://$BACKEND_DEV_HOST:$BACKEND_DEV_PORT"
            "prod" -> "https://$BACKEND_PROD_HOST:$BACKEND_PROD_PORT"
            else -> throw UnsupportedOperationException("Unknown backend env: $BACKEND_ENV")
        }
    )

    // Requests the lobby endpoint and decodes the JSON reply.
    suspend fun getOpenLobbyStatus(): LobbyStateResponse {
        val targetUrl = "$baseUrl/api/lobby"
        // The lambda's HttpResponse return type fixes the type of client.get here, so Ktor does
        // not deserialize the body and executeRequest reads it as text.
        val responseBody = executeRequest { client.get(targetUrl) }

        // The target type is inferred from the declared return type; a body of the wrong shape
        // throws a serialization exception here, not a WizardException.
        return Json.decodeFromString(responseBody)
    }

    // Requests the lobby state of the user identified by authId and decodes the JSON reply
    suspend fun getLobbyStatus(authId: String): UserLobbyStateResponse {
        val targetUrl = "$baseUrl/api/lobby/me"
        val jsonResponse = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }
        return Json.decodeFromString(jsonResponse)
    }

    /**
     * Join server lobby
     *
     * @param playerName the name of the player to use
     * @param wizardId   the Wizard image ID that the player uses
     * @return the state of the lobby the client just joined
     */
    suspend fun joinLobby(playerName: String, wizardId: String): UserLobbyStateResponse {
        val apiPath = "$baseUrl/api/lobby/join"
        val responseBody = executeRequest {
            client.post {
                url.takeFrom(apiPath)
                // The request object is set as the body and tagged with the JSON content type
                // below, so it is sent through the client's installed serializer; no authId header
                // is sent, and the client type comes from ClientProvider.
                body = JoinLobbyRequest(playerName, wizardId, ClientProvider.getClientType())
                contentType(jsonContentType)
            }
        }
        return Json.decodeFromString<UserLobbyStateResponse>(responseBody)
    }

    // Lobby-related calls

    suspend fun keepAliveInLobby(authId: String): UserLobbyStateResponse {
        val targetUrl = "$baseUrl/api/lobby/keepalive"

        // Uses GET with the authId header and returns the same lobby state shape as
        // getLobbyStatus.
        val response = executeRequest {
            client.get(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }

        return Json.decodeFromString(response)
    }

    suspend fun acceptGameInvite(authId: String, invite: GameInvite): InviteStateResponse {
        // Only inviteId is used, inserted into the path as is; accept and reject differ only in
        // the last path segment.
        val targetUrl = "${baseUrl}/api/lobby/invite/${invite.inviteId}/accept"
        val json = executeRequest {
            client.get(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }

        return Json.decodeFromString<InviteStateResponse>(json)
    }

    suspend fun rejectGameInvite(authId: String, invite: GameInvite): InviteStateResponse {
        val targetUrl = "$baseUrl/api/lobby/invite/${invite.inviteId}/reject"
        val response = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }
        return Json.decodeFromString<InviteStateResponse>(response)
    }

    suspend fun createGame(authId: String, gameName: String, players: Set<String>): GameStateResponse {
        val targetUrl = "${baseUrl}/api/game/start"

        val createGameResponse = executeRequest {
            client.post<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
                // players is a Set, so a name listed twice is sent once.
                body = CreateGameRequest(gameName, players)
                contentType(jsonContentType)
            }
        }
        return Json.decodeFromString(createGameResponse)
    }

    suspend fun startRound(authId: String, gameId: String): GameStateResponse {
        val targetUrl = "$baseUrl/api/game/${gameId}/startround"
        val responseJson = executeRequest {
            // Posted without a body; only the authId header is sent
            client.post<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }
        return Json.decodeFromString(responseJson)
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
                header(AUTH_ID_HEADER, authId)
                // authId is sent both in the header and inside the request body.
                body = EstimateRequest(authId, winEstimate)
                contentType(jsonContentType)
            }
        }
        return Json.decodeFromString(responseJson)
    }

    suspend fun playCard(authId: String,
                         gameId: String,
                         roundId: String,
                         card: CardEntity): UserRoundStateResponse {
        val targetUrl = "$baseUrl/api/game/$gameId/round/$roundId/play"
        val responseJson = executeRequest {
            client.post<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
                // As in estimateWins, authId goes in the header and again in the body beside the
                // card.
                body = PlayCardRequest(authId, card)
                contentType(jsonContentType)
            }
        }
        return Json.decodeFromString<UserRoundStateResponse>(responseJson)
    }

    suspend fun getGameState(authId: String, gameId: String): GameStateResponse {
        val targetUrl = "$baseUrl/api/game/$gameId"
        val responseJson = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }
        return Json.decodeFromString<GameStateResponse>(responseJson)
    }

    suspend fun getRoundState(authId: String, gameId: String, roundId: String): UserRoundStateResponse {
        val targetUrl = "$baseUrl/api/game/$gameId/round/$roundId"
        val responseJson = executeRequest {
            client.get<HttpResponse>(targetUrl) {
                header(AUTH_ID_HEADER, authId)
            }
        }
        return Json.decodeFromString(responseJson)
    }

    // Runs the request and returns its body; a failed call becomes a WizardException.
    private suspend fun executeRequest(requestExec: suspend () -> HttpResponse): String {
        try {
            // Both the request and reading the body run inside the try, so a failure in either one
            // is wrapped.
            val response = requestExec()
            return response.readText()
        } catch (re: ResponseException) {
            // ResponseException must be caught before the general Exception clause, which would
            // otherwise take it; its response still holds the server's error body.
            val errorJson = re.response.readText()
            // If the error body is not ErrorResponse JSON, this decode throws and that exception
            // leaves the method unwrapped, because the sibling catch below only covers the try
            // block.
            val error = Json.decodeFromString<ErrorResponse>(errorJson)
            throw WizardException(error.errorMessage, error)
        } catch (e: Exception) {
            // Every other failure, such as a timeout, refused connection or unreadable body, is
            // replaced by this message without its cause; only the base URL is named.
            throw WizardException("Cannot reach Wizard API at '$baseUrl'")
        }
    }

    companion object {
        // Set to "dev" to test against a locally hosted server
        private const val BACKEND_ENV = "prod"
        /**
         * dev uses plain http and prod uses https, each with its own host and port pair.
         */
        private const val BACKEND_DEV_HOST = IP_ADDRESS_MY_PC
        private const val BACKEND_DEV_PORT = 8080
        /**
         * The prod host and port come from constants generated at build time.
         */
        private const val BACKEND_PROD_HOST = BuildKonfig.WIZARD_PROD_HOST
        private const val BACKEND_PROD_PORT = BuildKonfig.WIZARD_PROD_PORT

        /**
         * The header name under which every authenticated call sends the player's authId.
         */
        private const val AUTH_ID_HEADER = "authId"

        /**
         * Parsed once and shared by all POST calls that send a JSON body.
         */
        private val jsonContentType = ContentType.parse("application/json")
    }
}
