/*
 * Keeps process-wide state in a companion: a flag and the registered Initializer, both atomic so
 * that threads can read and set them without locks.
 */
package initializer

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Supplies the process's time-zone rules; at most one may be registered, before the rules are
 * first used.
 */
abstract class Initializer {
    companion object {
        val initialized = AtomicBoolean(false)
        val current = AtomicReference<Initializer>()
    }
}
