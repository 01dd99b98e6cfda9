/*
 * Decides whether an order still agrees with its product's current definition. Each attribute of
 * the order is checked against the same attribute in the product definition, and the per-attribute
 * statuses are folded into one with the plus operator. Any single mismatch therefore makes the
 * whole result a mismatch carrying every reason collected.
 */
package com.brarorex.barista.domain.order.productmatching

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.attributes.CustomBase
import org.springframework.stereotype.Service

@Service
class ProductMatcher {

    operator fun invoke(order: Order): ProductMatchingStatus {
        val product = order.product
        // A deleted product returns at once, skipping every attribute check.
        if (product.deleted) return doesNotMatch(ProductMatchingStatus.NonMatchReason.PRODUCT_NO_LONGER_EXISTS)

        // The attributes may be null, and each check then receives null for the product side.
        val definition = product.definition.attributes

        // setOf drops equal statuses, which plus would merge anyway, and reduce needs a non-empty
        // set, which the seventeen entries guarantee.
        return setOf(
            matchDue(order.due, definition?.due),
            matchCopies(order.copies, definition?.copies),
            matchColor(order.color, definition?.color),
            matchPrintOnBothSides(order.printOnBothSides, definition?.printOnBothSides),
            matchPaperStock(order.paperStock, definition?.paperStock),
            matchCollating(order.collating, definition?.collating),
            matchFrontCover(order.frontCover, definition?.frontCover),
            matchBackCover(order.backCover, definition?.backCover),
            matchBinding(order.binding, definition?.binding),
            matchCutting(order.cutting, definition?.cutting),
            matchHolePunching(order.holePunching, definition?.holePunching),
            matchFolding(order.folding, definition?.folding),
            matchPackaging(order.packaging, definition?.packaging),
            matchLaminating(order.laminating, definition?.laminating),
            matchProofRequired(order.proofRequired, definition?.proofRequired),
            matchMaterial(order.material, definition?.material),
            matchCustom(order.custom as CustomBase, definition?.custom))
                .reduce { acc, matchingResult -> acc + matchingResult }
    }
}
