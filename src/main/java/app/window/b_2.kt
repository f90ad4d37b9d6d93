package app.window

/** The window info tracker over backend b. */
class b_2(@JvmField val b: c2.a_2) : h_2
