/*
 * The kind of a workflow status: a new order, one being worked on, or a completed one. Workflow
 * files name these constants as they are written here.
 */
package com.brarorex.barista.domain.orderstatus

enum class OrderStatusType {
    New,
    InProgress,
    Completed
}
