package c2

import app.window.i_2

/** A window layout backend: the consumers registered with it get the window's layout. */
interface a_2 {
    /** Unregisters consumer; a consumer that is not registered is ignored. */
    fun a(consumer: i_2)
}
