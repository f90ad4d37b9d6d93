package app.window

/** A preferences data store, by its name. */
class PreferenceDataStore(val name: String)
