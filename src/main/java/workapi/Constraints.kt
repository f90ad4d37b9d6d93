package workapi

/** What a work spec needs before it may run. */
data class Constraints(val requiresCharging: Boolean) {
    companion object {
        /** No requirements. */
        @JvmField
        val NONE = Constraints(false)
    }
}
