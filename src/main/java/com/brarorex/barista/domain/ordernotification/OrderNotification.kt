/*
 * Persists one notification about an order: the kind of change, who triggered it, when it was
 * created and whether it was read. Both enums are stored by name.
 */
package com.brarorex.barista.domain.ordernotification

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.user.User
import java.time.Instant
import javax.persistence.Basic
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.ManyToOne
import javax.persistence.TableGenerator
import org.springframework.hateoas.Identifiable

/**
 * Ids come from the hibernate_sequences row keyed order_notification_id, with allocationSize 1
 * taking one value per insert.
 */
@Entity
data class OrderNotification(
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "orderNotificationId")
    @TableGenerator(name = "orderNotificationId", table = "hibernate_sequences", pkColumnName = "sequence_name", valueColumnName = "next_val", pkColumnValue = "order_notification_id", allocationSize = 1)
    private val id: Long? = null,
    @Enumerated(EnumType.STRING)
    val type: Type,
    @Enumerated(EnumType.STRING)
    var status: Status = Status.UNREAD,
    @ManyToOne
    val order: Order,
    @ManyToOne
    val triggeredBy: User,
    @Basic
    val createdOn: Instant = Instant.now(),
    @Basic
    val orderStatusChangedTo: String? = null
) : Identifiable<Long> {

    /**
     * Exposes the private id through Identifiable; it stays null until the notification is saved.
     */
    override fun getId(): Long? = id

    /**
     * Stored by name, so renaming a constant breaks existing rows.
     */
    enum class Type {
        MODIFIED,
        STATUS_CHANGED,
        COMMENT_ADDED
    }

    enum class Status {
        READ,
        UNREAD
    }
}
