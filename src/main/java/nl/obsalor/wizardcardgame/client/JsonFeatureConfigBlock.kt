package nl.obsalor.wizardcardgame.client

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer

/**
 * Implements the function type so it can be passed directly as the install block.
 */
internal object JsonFeatureConfigBlock : (JsonFeature.Config) -> Unit {
	// For use in ClientConfigBlock
	// Configure JSON body serialization
	override fun invoke(config: JsonFeature.Config) {
		// Without a serializer set here, typed request and response bodies are not converted to
		// JSON.
		config.serializer = KotlinxSerializer()
	}
}
