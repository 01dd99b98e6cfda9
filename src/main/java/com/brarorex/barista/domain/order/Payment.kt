/*
 * Holds an order's payment columns, embedded in the owning entity's table under payment_ prefixed
 * names. The amount and the adjustment are decimals with 18 digits, 5 of them after the point.
 * chargedBy is a foreign key to User, and account is a further embedded value.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.user.User
import java.math.BigDecimal
import java.time.Instant
import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.Embedded
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor for JPA to use.
 */
@Embeddable
data class Payment(
    @Column(name = "payment_charged")
    var charged: Boolean = false,

    @Column(name = "payment_amount", columnDefinition = "decimal", precision = 18, scale = 5)
    var amount: BigDecimal? = null,

    @Column(name = "payment_adjustment", columnDefinition = "decimal", precision = 18, scale = 5)
    var adjustment: BigDecimal? = null,

    @Column(name = "payment_adjustment_reason")
    var adjustmentReason: String? = null,

    @Column(name = "payment_charged_time")
    var chargedTime: Instant? = null,

    @ManyToOne
    @JoinColumn(name = "payment_charged_by_id")
    var chargedBy: User? = null,

    @Embedded
    var account: Account? = null

)
