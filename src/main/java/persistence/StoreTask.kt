/*
 * Only holds its Store, whose saveAll takes an Iterable of any element type.
 */
package persistence

/**
 * A task that saves a batch of records into its [store] (AccountActionHandler.call).
 */
class StoreTask(val store: Store) {
    interface Store {
        fun saveAll(items: Iterable<*>)
    }
}
