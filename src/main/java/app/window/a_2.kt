package app.window

/** The window info tracker's decorator; a is the one that leaves the tracker as it is. */
class a_2 private constructor() {
    companion object {
        @JvmField
        val a = a_2()
    }
}
