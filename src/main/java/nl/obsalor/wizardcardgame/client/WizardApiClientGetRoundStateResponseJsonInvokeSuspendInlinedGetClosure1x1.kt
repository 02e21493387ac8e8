package nl.obsalor.wizardcardgame.client

import io.ktor.client.call.TypeBase
import io.ktor.client.statement.HttpResponse

/**
 * Subclassing TypeBase keeps HttpResponse as a type argument readable at runtime.
 */
class WizardApiClientGetRoundStateResponseJsonInvokeSuspendInlinedGetClosure1x1 : TypeBase<HttpResponse>()
