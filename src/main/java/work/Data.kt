package work

/** A work request's input or output: values by key. */
class Data(val values: Map<String, Any?>) {
    /** The value under key when it is a String, else null. */
    fun getString(key: String): String? = values[key] as? String
}
