/*
 * Persists one comment on an order: who wrote it, the text, when, whether only operators may see
 * it, and how the email telling the customer about it went. The flag is stored under the JPA
 * attribute name internal, which the repository's JPQL and SpEL read.
 */
package com.brarorex.barista.domain.comment

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.user.User
import com.google.common.base.MoreObjects
import java.time.Instant
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.Lob
import javax.persistence.ManyToOne

/**
 * A new comment has no email notification status until the notification service records one.
 */
@Entity
class Comment(
    order: Order,
    user: User,
    text: String,
    isInternal: Boolean,
    submitted: Instant = Instant.now(),
    emailNotificationStatus: EmailNotificationStatus? = null
) : BaristaEntity() {

    @ManyToOne(optional = false)
    val order: Order = order

    @ManyToOne(optional = false)
    val user: User = user

    @Lob
    @Column(nullable = false)
    val text: String = text

    @Column(name = "internal", nullable = false)
    private val internal: Boolean = isInternal

    val isInternal: Boolean
        get() = internal

    @Basic(optional = false)
    val submitted: Instant = submitted

    @Enumerated(EnumType.STRING)
    var emailNotificationStatus: EmailNotificationStatus? = emailNotificationStatus
        private set

    fun updateEmailNotificationStatus(status: EmailNotificationStatus) {
        this.emailNotificationStatus = status
    }

    /**
     * The order is shown by id only.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("order", order.id)
            .add("user", user)
            .add("text", text)
            .add("isInternal", internal)
            .add("submitted", submitted)
            .add("emailNotificationStatus", emailNotificationStatus)
            .toString()
    }
}
