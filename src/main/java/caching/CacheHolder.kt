package caching

/** The last list loaded from source, published to listener when a reload finds it changed (DispatchRunnable kind 16). */
class CacheHolder(val source: Source, val listener: Listener) {
    fun interface Source {
        fun load(key: Any?): List<Any?>?
    }

    fun interface Listener {
        fun publish(list: List<Any?>?)
    }

    val lock = Any()
    var current: List<Any?>? = null
}
