/*
 * Supplies a RandomSource backed by ThreadLocalRandom. It is looked up on every read, so each
 * calling thread gets its own generator.
 */
package random.support

import random.base.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    override val currentRandom : Random
        get() = ThreadLocalRandom.current()
}
