package binding

/** Holds the [engine] a service is bound to. */
class ServiceHolder(val engine: engines.Engine)
