/*
 * Defers work until the surrounding transaction has committed. The block is registered as a
 * transaction synchronization, so a rollback drops it; with no transaction synchronization active
 * there is nothing to wait for and the block runs at once.
 */
package com.brarorex.barista.transaction

import org.springframework.transaction.support.TransactionSynchronizationAdapter
import org.springframework.transaction.support.TransactionSynchronizationManager

fun afterCommit(block: () -> Unit) {
    if (TransactionSynchronizationManager.isSynchronizationActive()) {
        TransactionSynchronizationManager.registerSynchronization(object : TransactionSynchronizationAdapter() {
            override fun afterCommit() {
                block()
            }
        })
    } else {
        block()
    }
}
