// A plain stand-in for the game's HTTP server, which is not part of this project and can't be had
// here. It keeps the lobby, games and rounds in memory, plays by the rules the client expects and
// answers with the library's own data classes; the tests and the README's example run against it.
package nl.obsalor.wizardcardgame.stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import nl.obsalor.wizardcardgame.client.data.CardEntity
import nl.obsalor.wizardcardgame.client.data.CreateGameRequest
import nl.obsalor.wizardcardgame.client.data.ErrorResponse
import nl.obsalor.wizardcardgame.client.data.EstimateRequest
import nl.obsalor.wizardcardgame.client.data.GameInvite
import nl.obsalor.wizardcardgame.client.data.GameStateResponse
import nl.obsalor.wizardcardgame.client.data.InviteStateResponse
import nl.obsalor.wizardcardgame.client.data.JoinLobbyRequest
import nl.obsalor.wizardcardgame.client.data.LobbyPlayerInfo
import nl.obsalor.wizardcardgame.client.data.LobbyStateResponse
import nl.obsalor.wizardcardgame.client.data.NextAction
import nl.obsalor.wizardcardgame.client.data.PlayCardRequest
import nl.obsalor.wizardcardgame.client.data.PlayerDraw
import nl.obsalor.wizardcardgame.client.data.PlayerEstimate
import nl.obsalor.wizardcardgame.client.data.PlayerInfo
import nl.obsalor.wizardcardgame.client.data.PlayerParticipation
import nl.obsalor.wizardcardgame.client.data.PlayerScore
import nl.obsalor.wizardcardgame.client.data.RoundStateResponse
import nl.obsalor.wizardcardgame.client.data.UserLobbyStateResponse
import nl.obsalor.wizardcardgame.client.data.UserRoundStateResponse
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import kotlin.math.abs

/**
 * Serves on localhost at the given port (0 picks a free one); a game lasts the given number of
 * rounds, or as many as the deck's 60 cards allow for its players.
 */
class StubWizardServer(port: Int = 8080, private val rounds: Int? = null) {

    private class Member(val info: LobbyPlayerInfo, var keepAliveBefore: Instant) {
        val invites = mutableListOf<GameInvite>()
        var inGame = false
    }

    private class Game(val id: String, val name: String, val members: List<Member>, val maxRounds: Int) {
        val joinStates = members.associate { it.info.playerId to "Invited" }.toMutableMap()
        val rounds = mutableListOf<Round>()
    }

    private class Round(val number: Int, val members: List<Member>, deck: List<CardEntity>) {
        val id = newId()
        // Round n deals n cards to each player and turns up the next card
        val hands = members.indices.associate { i ->
            members[i].info.playerId to deck.subList(i * number, (i + 1) * number).toMutableList()
        }
        val dominantCard = deck.getOrNull(members.size * number)
        val estimates = mutableListOf<PlayerEstimate>()
        val draw = mutableListOf<PlayerDraw>()
        val wins = members.associate { it.info.playerId to 0 }.toMutableMap()
        var handsCompleted = 0
        var turn = 0
        val completed get() = handsCompleted == number

        fun nextAction(): NextAction {
            val action = when {
                estimates.size < members.size -> "EstimateWins"
                completed -> "RoundCompleted"
                else -> "PlayCard"
            }
            return NextAction(action, members[turn].info.playerId, members[turn].info.name)
        }

        fun estimate(me: Member, request: EstimateRequest) {
            takeTurn(me, "EstimateWins")
            estimates += PlayerEstimate(me.info.playerId, me.info.name, request.estimate)
            turn = (turn + 1) % members.size
        }

        fun play(me: Member, card: CardEntity) {
            takeTurn(me, "PlayCard")
            val hand = hands.getValue(me.info.playerId)
            val led = draw.firstOrNull()?.playedCard?.color
            require(card in hand) { "$card is not in your hand" }
            require(card.color == led || hand.none { it.color == led }) { "You must follow $led" }
            hand -= card
            draw += PlayerDraw(me.info.playerId, me.info.name, card)
            if (draw.size < members.size) {
                turn = (turn + 1) % members.size
                return
            }
            // The highest card of the dominant colour takes the trick, else that of the led colour
            val winner = draw.filter { it.playedCard.color == dominantCard?.color }
                .ifEmpty { draw.filter { it.playedCard.color == draw.first().playedCard.color } }
                .maxByOrNull { it.playedCard.value }!!
            wins[winner.playerId] = wins.getValue(winner.playerId) + 1
            handsCompleted++
            draw.clear()
            turn = members.indexOfFirst { it.info.playerId == winner.playerId }
        }

        private fun takeTurn(me: Member, action: String) {
            val next = nextAction()
            check(next.action == action && next.playerId == me.info.playerId) {
                "Next action is '${next.action}' by player '${next.name}'"
            }
        }

        fun score(): List<PlayerScore> = if (!completed) listOf() else members.map { m ->
            val estimate = estimates.first { it.playerId == m.info.playerId }.estimate
            val won = wins.getValue(m.info.playerId)
            PlayerScore(m.info.playerId, m.info.name, if (estimate == won) 20 + 10 * won else -10 * abs(estimate - won))
        }
    }

    private val members = mutableMapOf<String, Member>() // by authId
    private val games = mutableMapOf<String, Game>()

    // No executor is set, so one thread handles the requests one at a time
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/api") { exchange ->
            val (status, reply) = try {
                val path = exchange.requestURI.path.split("/").drop(2).filter { it.isNotEmpty() }
                val body = exchange.requestBody.readBytes().decodeToString()
                200 to route(exchange.requestMethod, path, exchange.requestHeaders.getFirst("authId"), body)
            } catch (e: RuntimeException) {
                val status = when (e) {
                    is NoSuchElementException -> 404
                    is IllegalStateException -> 409
                    is IllegalArgumentException -> 400
                    else -> throw e
                }
                val statusText = mapOf(404 to "Not Found", 409 to "Conflict", 400 to "Bad Request").getValue(status)
                status to Json.encodeToString(ErrorResponse(status, statusText, status, Instant.now().toString(), e.message ?: statusText))
            }
            val bytes = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    val port: Int get() = server.address.port

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(method: String, path: List<String>, authId: String?, body: String): String {
        if (method == "POST" && path == listOf("lobby", "join")) {
            val request = Json.decodeFromString<JoinLobbyRequest>(body)
            val me = Member(LobbyPlayerInfo(newId(), newId(), request.playerName), keptAlive())
            members[me.info.authId] = me
            return Json.encodeToString(userLobby(me))
        }
        if (method == "GET" && path == listOf("lobby")) return Json.encodeToString(LobbyStateResponse(lobby()))
        val me = members[authId] ?: throw NoSuchElementException("Unknown authId")
        val gameCall = path.firstOrNull() == "game" && path.size > 1
        return when {
            method == "GET" && path == listOf("lobby", "me") -> Json.encodeToString(userLobby(me))
            method == "GET" && path == listOf("lobby", "keepalive") -> {
                me.keepAliveBefore = keptAlive()
                Json.encodeToString(userLobby(me))
            }
            method == "GET" && path.size == 4 && path[0] == "lobby" && path[1] == "invite" && path[3] in listOf("accept", "reject") ->
                Json.encodeToString(answerInvite(me, path[2], path[3] == "accept"))
            method == "POST" && path == listOf("game", "start") ->
                Json.encodeToString(gameState(createGame(me, Json.decodeFromString(body))))
            gameCall && method == "GET" && path.size == 2 -> Json.encodeToString(gameState(game(path[1])))
            gameCall && method == "POST" && path.size == 3 && path[2] == "startround" ->
                Json.encodeToString(gameState(startRound(game(path[1]))))
            gameCall && method == "GET" && path.size == 4 && path[2] == "round" -> Json.encodeToString(userRound(round(path), me))
            gameCall && method == "POST" && path.size == 5 && path[4] == "estimate" -> {
                val round = round(path)
                round.estimate(me, Json.decodeFromString(body))
                Json.encodeToString(userRound(round, me))
            }
            gameCall && method == "POST" && path.size == 5 && path[4] == "play" -> {
                val round = round(path)
                round.play(me, Json.decodeFromString<PlayCardRequest>(body).card)
                Json.encodeToString(userRound(round, me))
            }
            else -> throw NoSuchElementException("No call $method /api/${path.joinToString("/")}")
        }
    }

    // The lobby holds the players who joined and are in no game
    private fun lobby() = members.values.filter { !it.inGame }.map { PlayerInfo(it.info.playerId, it.info.name) }

    private fun userLobby(me: Member) =
        UserLobbyStateResponse(lobby(), me.invites, me.keepAliveBefore.toString(), me.info)

    private fun createGame(me: Member, request: CreateGameRequest): Game {
        val players = (listOf(me.info.playerId) + request.playerIds).distinct().map { id ->
            members.values.firstOrNull { it.info.playerId == id } ?: throw NoSuchElementException("Unknown player $id")
        }
        val game = Game(newId(), request.gameName, players, rounds ?: DECK.size / players.size)
        games[game.id] = game
        game.joinStates[me.info.playerId] = "Joined"
        me.inGame = true
        val now = Instant.now()
        for (invited in players.drop(1)) {
            val invitedBy = PlayerInfo(me.info.playerId, me.info.name)
            invited.invites += GameInvite(newId(), game.id, invitedBy, now.toString(), now.plusSeconds(300).toString())
        }
        return game
    }

    private fun answerInvite(me: Member, inviteId: String, accept: Boolean): InviteStateResponse {
        val invite = me.invites.firstOrNull { it.inviteId == inviteId } ?: throw NoSuchElementException("No open invite $inviteId")
        me.invites -= invite
        games.getValue(invite.gameId).joinStates[me.info.playerId] = if (accept) "Joined" else "Rejected"
        if (accept) me.inGame = true
        return InviteStateResponse(invite.inviteId, invite.gameId, me.info.playerId, me.info.name, if (accept) "Accepted" else "Rejected")
    }

    private fun startRound(game: Game): Game {
        check(game.rounds.lastOrNull()?.completed != false) { "The last round is not completed" }
        check(game.rounds.size < game.maxRounds) { "All ${game.maxRounds} rounds are played" }
        game.rounds += Round(game.rounds.size + 1, game.members, DECK.shuffled())
        return game
    }

    private fun gameState(game: Game) = GameStateResponse(
        game.id,
        game.name,
        game.members.map { PlayerParticipation(it.info.playerId, it.info.name, game.joinStates.getValue(it.info.playerId)) }.toSet(),
        game.maxRounds,
        game.rounds.map { RoundStateResponse(it.id, it.number, it.estimates, it.dominantCard, it.handsCompleted, it.completed, it.nextAction(), it.score()) },
        game.members.map { m ->
            PlayerScore(m.info.playerId, m.info.name, game.rounds.flatMap { it.score() }.filter { it.playerId == m.info.playerId }.sumOf { it.score })
        },
        game.rounds.size == game.maxRounds && game.rounds.lastOrNull()?.completed == true
    )

    private fun userRound(round: Round, me: Member) = UserRoundStateResponse(
        round.id,
        round.number,
        round.estimates,
        round.members.map { PlayerScore(it.info.playerId, it.info.name, round.wins.getValue(it.info.playerId)) },
        round.dominantCard,
        round.hands[me.info.playerId].orEmpty(),
        round.draw,
        round.nextAction(),
        round.completed,
        round.score()
    )

    private fun game(id: String) = games[id] ?: throw NoSuchElementException("Unknown game $id")

    private fun round(path: List<String>) =
        game(path[1]).rounds.firstOrNull { it.id == path[3] } ?: throw NoSuchElementException("Unknown round ${path[3]}")

    private fun keptAlive() = Instant.now().plusSeconds(60)

    companion object {
        private val DECK = listOf("Red", "Blue", "Green", "Yellow").flatMap { colour -> (1..15).map { CardEntity(colour, it) } }

        private fun newId() = UUID.randomUUID().toString()
    }
}

// Starts the stand-in; the arguments are the port (default 8080) and the rounds a game lasts
fun main(args: Array<String>) {
    val server = StubWizardServer(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt()).start()
    println("Stand-in Wizard server listening on http://localhost:${server.port}")
}
