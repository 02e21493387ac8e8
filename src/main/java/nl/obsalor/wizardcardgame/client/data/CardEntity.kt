/*
 * Serializable card data pairing a color string with an integer value, encoded and decoded through
 * kotlinx.serialization.
 */
package nl.obsalor.wizardcardgame.client.data

import kotlinx.serialization.Serializable

@Serializable
data class CardEntity(val color: String, val value: Int)
