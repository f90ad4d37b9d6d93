/*
 * A callback, usable as a lambda, that receives one value of type T.
 */
package callbacks

fun interface ValueConsumer<T> {
    fun accept(value: T)
}
