package d2

import app.window.i_2

/** The backend for extension version 0, which reports no layout: nothing is ever registered. */
class a_2 : c2.a_2 {
    override fun a(consumer: i_2) {
    }
}
