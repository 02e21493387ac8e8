/*
 * Serializable error reply holding a status code and text, an error number, timestamp and message.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
  val statusCode: Int,
  val status: String,
  val error: Int,
  val timestamp: String,
  val errorMessage: String
)
