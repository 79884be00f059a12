package tokens

import app.tasks.Reporter

/** Tokens that report through [reporter]. */
class Tokens(val reporter: Reporter)
