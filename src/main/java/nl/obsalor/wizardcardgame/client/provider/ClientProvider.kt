/*
 * Supplies one fixed string as the client type, identical on every call.
 */
package nl.obsalor.wizardcardgame.client.provider

object ClientProvider {

    fun getClientType(): String {
        return "WizardApiClientJVM"
    }
}
