/*
 * Decides whether an order still agrees with its product's current definition. Each attribute of
 * the order is checked against the same attribute in the product definition, and the per-attribute
 * statuses are folded into one with the plus operator. Any single mismatch therefore makes the
 * whole result a mismatch carrying every reason collected.
 */
package com.brarorex.barista.domain.order.productmatching

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.attributes.Binding
import com.brarorex.barista.domain.order.attributes.Color
import com.brarorex.barista.domain.order.attributes.Copies
import com.brarorex.barista.domain.order.attributes.CustomBase
import com.brarorex.barista.domain.order.attributes.FrontCover
import com.brarorex.barista.domain.order.attributes.Material
import com.brarorex.barista.domain.order.attributes.Packaging
import com.brarorex.barista.domain.order.attributes.PaperStock
import com.brarorex.barista.domain.order.attributes.PrintOnBothSides
import com.brarorex.barista.domain.order.attributes.SimpleOption
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_ADDED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_MODIFIED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_REMOVED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.OPTION_NO_LONGER_EXISTS
import com.brarorex.barista.domain.product.attributes.BackCoverDefinition
import com.brarorex.barista.domain.product.attributes.BindingDefinition
import com.brarorex.barista.domain.product.attributes.ColorDefinition
import com.brarorex.barista.domain.product.attributes.CopiesDefinition
import com.brarorex.barista.domain.product.attributes.CustomDefinition
import com.brarorex.barista.domain.product.attributes.DueDefinition
import com.brarorex.barista.domain.product.attributes.FrontCoverDefinition
import com.brarorex.barista.domain.product.attributes.MaterialDefinition
import com.brarorex.barista.domain.product.attributes.PackagingDefinition
import com.brarorex.barista.domain.product.attributes.PaperStockDefinition
import com.brarorex.barista.domain.product.attributes.PrintOnBothSidesDefinition
import com.brarorex.barista.domain.product.attributes.ProofRequiredDefinition
import com.brarorex.barista.domain.product.attributes.SimpleOptionsDefinition
import java.time.Instant
import org.springframework.stereotype.Service

@Service
class ProductMatcher {

    operator fun invoke(order: Order): ProductMatchingStatus {
        val product = order.product
        // A deleted product returns at once, skipping every attribute check.
        if (product.deleted) return doesNotMatch(ProductMatchingStatus.NonMatchReason.PRODUCT_NO_LONGER_EXISTS)

        // The attributes may be null, and each check then receives null for the product side; so
        // does an attribute the product hides.
        val definition = product.definition.attributes

        // setOf drops equal statuses, which plus would merge anyway, and reduce needs a non-empty
        // set, which the seventeen entries guarantee.
        return setOf(
            matchDue(order.due, definition?.due?.takeIf { it.visible }),
            matchCopies(order.copies, definition?.copies?.takeIf { it.visible }),
            matchColor(order.color, definition?.color?.takeIf { it.visible }),
            matchPrintOnBothSides(order.printOnBothSides, definition?.printOnBothSides?.takeIf { it.visible }),
            matchPaperStock(order.paperStock, definition?.paperStock?.takeIf { it.visible }),
            matchCollating(order.collating, definition?.collating),
            matchFrontCover(order.frontCover, definition?.frontCover),
            matchBackCover(order.backCover, definition?.backCover),
            matchBinding(order.binding, definition?.binding),
            matchCutting(order.cutting, definition?.cutting),
            matchHolePunching(order.holePunching, definition?.holePunching),
            matchFolding(order.folding, definition?.folding),
            matchPackaging(order.packaging, definition?.packaging),
            matchLaminating(order.laminating, definition?.laminating),
            matchProofRequired(order.proofRequired, definition?.proofRequired?.takeIf { it.visible }),
            matchMaterial(order.material, definition?.material?.takeIf { it.visible }),
            matchCustom(order.custom, definition?.custom))
                .reduce { acc, matchingResult -> acc + matchingResult }
    }
}

/*
 * Compares one attribute of an order with the matching attribute definition of a product, and
 * reports whether the order still fits the product. Each match function takes the order's value
 * and the product's definition, either of which may be null. Most of them share one presence
 * check: a value without a definition gives ATTRIBUTE_REMOVED, a definition without a value gives
 * ATTRIBUTE_ADDED, and both absent counts as a match. When both are present, the order's choice is
 * looked up among the definition's options. Every result is built by matches() or by
 * doesNotMatch(), which carries a single reason.
 */

/**
 * Every successful comparison below returns this, so a match is whatever ProductMatchingStatus's
 * constructor defaults describe.
 */
private fun matches() = ProductMatchingStatus()

/**
 * The status it returns always holds exactly one reason, because no function here combines several
 * failures. It is internal so that other matchers in the module can build the same shape.
 */
internal fun doesNotMatch(reason: ProductMatchingStatus.NonMatchReason) =
    ProductMatchingStatus(matches = false, nonMatchReasons = setOf(reason))

/**
 * Only checks whether the order and the product both have the attribute or both lack it. Any
 * Instant in the order matches any DueDefinition, so an order due at any time passes as long as
 * the product defines a due attribute.
 */
fun matchDue(o: Instant?, p: DueDefinition?): ProductMatchingStatus {
    if (o == null && p != null) {
        return doesNotMatch(ATTRIBUTE_ADDED)
    } else if (o != null && p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }
    return matches()
}

/**
 * Like matchDue, this compares only presence; the number of copies is never checked against the
 * definition.
 */
fun matchCopies(o: Copies?, p: CopiesDefinition?): ProductMatchingStatus {
    if (o == null && p != null) {
        return doesNotMatch(ATTRIBUTE_ADDED)
    } else if (o != null && p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }
    return matches()
}

fun matchColor(o: Color?, p: ColorDefinition?): ProductMatchingStatus {
    if (o == null && p != null) {
        return doesNotMatch(ATTRIBUTE_ADDED)
    } else if (o != null && p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }
    return matches()
}

fun matchPrintOnBothSides(o: PrintOnBothSides?, p: PrintOnBothSidesDefinition?): ProductMatchingStatus {
    if (o == null && p != null) {
        return doesNotMatch(ATTRIBUTE_ADDED)
    } else if (o != null && p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }
    return matches()
}

/**
 * An option counts only if size, color and type all equal the order's values. A stock that agrees
 * on size and color but differs in type gives OPTION_NO_LONGER_EXISTS.
 */
fun matchPaperStock(o: PaperStock?, p: PaperStockDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    val option = p.options.find { it.size == o.size && it.color == o.color && it.type == o.type }
    if (option != null) {
        return matches()
    }
    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

fun matchCollating(o: SimpleOption?, p: SimpleOptionsDefinition?) = matchSimpleOption(o, p)

fun matchFrontCover(o: FrontCover?, p: FrontCoverDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    // Printability has to agree with the order's cover text. A printable option needs non-blank
    // text, and a non-printable option needs the text to be null. So an order whose printOnCover
    // is "" or "  " matches neither kind of option and fails even when the name matches.
    val option = p.options.find {
        it.name == o.name && (
                (it.isPrintable && !o.printOnCover.isNullOrBlank()) ||
                        (!it.isPrintable && o.printOnCover == null)
                )
    }
    if (option != null) {
        return matches()
    }
    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

fun matchBackCover(o: SimpleOption?, p: BackCoverDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    val option = p.options.find { it.name == o.name }
    if (option != null) {
        return matches()
    }

    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

fun matchBinding(o: Binding?, p: BindingDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    // If no binding option has the order's name, the function returns at once and the
    // sub-attributes are never compared.
    val option = p.options.find { it.name == o.name } ?: return doesNotMatch(OPTION_NO_LONGER_EXISTS)

    // The helper needs both lists to be the same size, and every order attribute must find some
    // definition attribute with the same name whose option names include its value. Example: the
    // order has [colour=red] and the definition has [colour: {red, blue}], so it matches; a value
    // of green fails. A null definition list matches only an empty order list.
    val result = o.attributes.matches(option.attributes) { a, d -> (a.name == d.name && d.options.map { it.name }.contains(a.value)) }
    if (result) {
        return matches()
    }

    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

fun matchCutting(o: SimpleOption?, p: SimpleOptionsDefinition?) = matchSimpleOption(o, p)

fun matchHolePunching(o: SimpleOption?, p: SimpleOptionsDefinition?) = matchSimpleOption(o, p)

fun matchFolding(o: SimpleOption?, p: SimpleOptionsDefinition?) = matchSimpleOption(o, p)

fun matchPackaging(o: Packaging?, p: PackagingDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    // Whether itemsPerSet is present has to follow isShowItemsPerSet. If the option shows items
    // per set, the order needs a non-null count; if it does not, the order must leave the count
    // null.
    val option = p.options.find { it.name == o.name && ((it.isShowItemsPerSet && o.itemsPerSet != null) || (!it.isShowItemsPerSet && o.itemsPerSet == null)) }
    if (option != null) {
        return matches()
    }

    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

fun matchLaminating(o: SimpleOption?, p: SimpleOptionsDefinition?) = matchSimpleOption(o, p)

/**
 * Shared by collating, cutting, hole punching, folding and laminating. After the presence check,
 * only the option name is compared.
 */
fun matchSimpleOption(o: SimpleOption?, p: SimpleOptionsDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    val option = p.options.find { it.name == o.name }
    if (option != null) {
        return matches()
    }
    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

/**
 * Works like matchSimpleOption but takes a ProofRequiredDefinition, so it looks the name up in
 * that definition's own options.
 */
fun matchProofRequired(o: SimpleOption?, p: ProofRequiredDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    val option = p.options.find { it.name == o.name }
    if (option != null) {
        return matches()
    }
    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

fun matchMaterial(o: Material?, p: MaterialDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    // The color is compared through safe calls, so an option with no color yields null for both
    // name and value. That option then matches only an order whose colorName and colorValue are
    // both null.
    val option = p.options.find { it.name == o.name && (it.color.name == o.colorName) && (it.color.value == o.colorValue) }
    if (option != null) {
        return matches()
    }
    return doesNotMatch(OPTION_NO_LONGER_EXISTS)
}

/**
 * Unlike the other matchers, every failure after the presence check reports ATTRIBUTE_MODIFIED.
 * That includes a mismatched name, a different number of fields, and a field value that is not an
 * allowed option.
 */
fun matchCustom(o: CustomBase?, p: CustomDefinition?): ProductMatchingStatus {
    if (o == null) {
        if (p != null) {
            return doesNotMatch(ATTRIBUTE_ADDED)
        }
        return matches()
    } else if (p == null) {
        return doesNotMatch(ATTRIBUTE_REMOVED)
    }

    // TODO: Check implementation, do we need to use the product definition for these?
    if (o.name != p.name) {
        return doesNotMatch(ATTRIBUTE_MODIFIED)
    }

    if (o.fields.size != p.fields.size) {
        return doesNotMatch(ATTRIBUTE_MODIFIED)
    }

    if (o.name == p.name) {
        // A definition field with null options accepts any value, so only its name has to agree.
        // Example: a field named "Notes" with no options matches any text, while a field with
        // options {A, B} rejects the value C.
        val result = o.fields.matches(p.fields) { f, d ->
            val selectedOptionExists = if (d.options != null) (f.value in d.options.map { it.name }) else true
            ((f.name == d.name) && selectedOptionExists)
        }
        if (result) {
            return matches()
        }
    }

    return doesNotMatch(ATTRIBUTE_MODIFIED)
}

// Same size, and every element has some counterpart in [elements] satisfying [predicate].
private inline fun <T, reified E> Collection<T>.matches(elements: Collection<E>?, predicate: (T, E) -> Boolean): Boolean =
    if (elements == null) isEmpty()
    else size == elements.size && all { e1 ->
        elements.any { e2 -> predicate.invoke(e1, e2) }
    }
