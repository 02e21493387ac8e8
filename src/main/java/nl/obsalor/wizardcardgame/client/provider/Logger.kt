package nl.obsalor.wizardcardgame.client.provider

/**
 * API Client logging mechanism.
 */
interface Logger {
    /**
     * Writes a single line to the logger mechanism.
     * @param message the message that will be written on the new line.
     */
    fun writeLogLine(message: String?)
}
