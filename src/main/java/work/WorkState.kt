/*
 * A work spec's states; StateConverters stores each one as a number.
 */
package work

enum class WorkState { ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED }
