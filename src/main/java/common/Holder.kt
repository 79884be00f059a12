package common

/** Holds one [value]. */
class Holder(var value: Any?)
