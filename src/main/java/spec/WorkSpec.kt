package spec

import workapi.Constraints

/** A unit of work: its id, what it needs to run, and which generation of the spec this is. */
class WorkSpec(val id: String, val constraints: Constraints, val generation: Int)
