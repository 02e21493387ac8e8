/*
 * Player record whose equality ignores authId and playerName and compares by id only.
 */
package nl.obsalor.wizardcardgame.client.data

data class Player(val id: String, val authId: String, val playerName: String) {
    override fun equals(other: Any?): Boolean {
        if(other !is Player) return false
        return (this.id == other.id) // Equal if ID's are equal
    }

    /**
     * Hashing id alone keeps hashCode consistent with equals for sets and map keys.
     */
    override fun hashCode(): Int = id.hashCode()
}
