package workids

import spec.WorkSpec

object WorkSpecIds {
    /** A work spec's id together with its generation. */
    data class GenerationalId(val workSpecId: String, val generation: Int)

    @JvmStatic
    fun generationalId(workSpec: WorkSpec): GenerationalId = GenerationalId(workSpec.id, workSpec.generation)
}
