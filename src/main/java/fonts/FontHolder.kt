package fonts

/** Holds the view a loaded font is for. */
class FontHolder(val owner: Any?)
