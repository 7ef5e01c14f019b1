/*
 * Builds a query prefix for the RECORD table. For example, invoke("COUNT(*)") returns "SELECT
 * COUNT(*) FROM RECORD ", and the trailing space lets callers append clauses.
 */
package com.velneria.accountbook.data

class RecordSelectBuilder internal constructor() :
    kotlin.jvm.functions.Function1<String, String> {
    override fun invoke(selectWhat: String): String {
        return "$FROM_RECORD_SELECT $selectWhat FROM RECORD "
    }

    companion object {
        val instance: RecordSelectBuilder =
            RecordSelectBuilder()
        const val FROM_RECORD_SELECT = "SELECT"
    }
}
