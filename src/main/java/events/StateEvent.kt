package events

/** A constraint state: whether a work spec's constraints are met. */
class StateEvent(val constraintsMet: Boolean)
