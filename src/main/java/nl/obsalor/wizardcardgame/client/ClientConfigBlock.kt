/*
 * Supplies an HTTP client configuration block that installs JSON body handling, with
 * JsonFeatureConfigBlock choosing the serializer.
 */
package nl.obsalor.wizardcardgame.client

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.json.JsonFeature

internal object ClientConfigBlock : (HttpClientConfig<*>) -> Unit {
	// Configure any Client features
	override fun invoke(config: HttpClientConfig<*>) {
		config.install(JsonFeature, JsonFeatureConfigBlock)
	}
}
