package s0

/** A preferences data store, named a. */
class b_2(val a: String)
