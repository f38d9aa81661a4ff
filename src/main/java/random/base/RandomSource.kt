/*
 * Subclasses decide which Random instance currentRandom returns, a shared one or a fresh one.
 */
package random.base

import java.util.Random

/**
 * A source of the platform generator that callers draw from.
 */
abstract class RandomSource {
    abstract val currentRandom: Random
}
