/*
 * An AtomicBoolean lets threads test and set the flag in one step.
 */
package startup

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the time-zone rules initializer has been registered in this process.
 */
object StartupState {
    val initialized = AtomicBoolean(false)
}
