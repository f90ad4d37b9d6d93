package app.window

/** The window info tracker. */
interface h_2
