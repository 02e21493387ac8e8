package nl.obsalor.wizardcardgame.client

import nl.obsalor.wizardcardgame.client.data.ErrorResponse

/**
 * The error is null unless an ErrorResponse is given, so callers must handle both cases.
 */
class WizardException(message: String, val error: ErrorResponse? = null) : Exception(message) {
	// Custom exception for API errors, allows custom errors, or ErrorResponse mapped object
}
