@file:JvmName("CostEstimateKt")

package com.brarorex.barista.domain.cost

import java.math.BigDecimal
import java.math.RoundingMode

// Converts via the double's decimal string and rounds to five decimal places.
fun Number.amount(): BigDecimal = BigDecimal(this.toDouble().toString()).setScale(5, RoundingMode.HALF_UP)
