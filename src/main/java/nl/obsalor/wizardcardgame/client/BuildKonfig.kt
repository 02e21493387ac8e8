package nl.obsalor.wizardcardgame.client

// Build settings of the client: the production server it talks to by default.
object BuildKonfig {
    /**
     * The test expects the no-argument WizardApiClient to target https on this host and port.
     */
    const val WIZARD_PROD_HOST = "wizard-card-game.example"
    const val WIZARD_PROD_PORT = 443
}

// Host of the locally hosted dev server, used when BACKEND_ENV is "dev".
const val IP_ADDRESS_MY_PC = "localhost"
