/*
 * Exposes, as computed data, the set of Room tables named in the most recent invalidation. The
 * first compute registers the observer. Each invalidation stores the reported tables and calls
 * invalidate, which triggers a new compute that returns a copy of that set. Before any
 * invalidation, compute returns an empty set.
 */
package com.velneria.accountbook.data

import androidx.room.InvalidationTracker
import java.util.concurrent.Executor

class TableQueryLiveData(
    private val repository: AccountRepository,
    private val tableName: String,
    private val tableNames: Array<String>,
    executor: Executor
) : ComputableData<Set<String>>(executor) {

    private var cachedTables: Set<String>? = null
    private var cachedObserver: InvalidationTracker.Observer? = null

    private fun setCachedTables(cachedTables: Set<String>) {
        this.cachedTables = cachedTables
    }

    override fun compute(): Set<String> {
        if (cachedObserver == null) {
            cachedObserver = TableObserver(tableName, *tableNames)
            // Room holds this observer only weakly, so the cachedObserver field keeps it alive for
            // as long as this object lives.
            repository.database.invalidationTracker.addWeakObserver(cachedObserver!!)
        }
        return cachedTables?.toSet() ?: setOf()
    }

    inner class TableObserver(tableName: String, vararg tables: String) :
        InvalidationTracker.Observer(tableName, *tables) {
        override fun onInvalidated(tables: Set<String>) {
            setCachedTables(tables)
            invalidate()
        }
    }


}
