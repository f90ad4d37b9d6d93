/*
 * Each check returns the value it was given; a null reference throws NullPointerException, and a
 * null or empty string throws IllegalArgumentException.
 */
package apiclient

/** Argument checks that throw at once. */
object Checks {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("null reference")

    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        if (value.isNullOrEmpty()) {
            throw IllegalArgumentException("Given String is empty or null")
        }
        return value
    }
}
