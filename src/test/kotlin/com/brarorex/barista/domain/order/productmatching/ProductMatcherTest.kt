/*
 * Checks the reasons ProductMatcher gives when an order no longer fits its product's current
 * definition; null means the order matches. `reasons` parses a JSON definition into a product and
 * builds an order from the shared request fixture, with copies, cutting and front cover chosen per
 * call. A last case marks the product itself deleted.
 */
package com.brarorex.barista.domain.order.productmatching

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_ADDED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_REMOVED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.OPTION_NO_LONGER_EXISTS
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.PRODUCT_NO_LONGER_EXISTS
import com.brarorex.barista.domain.order.newStatus
import com.brarorex.barista.domain.order.request
import com.brarorex.barista.domain.order.room
import com.brarorex.barista.domain.order.user
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.test.util.ReflectionTestUtils

class ProductMatcherTest {

    private val matcher = ProductMatcher()

    private fun reasons(definition: String, copies: Long? = null, cutting: String? = null, cover: FrontCoverDTO? = null): Set<Any>? {
        val product = Product(room, null, "Thesis", null, definition, ProductDefinitionParser()(definition))
        // A null argument leaves that attribute out of the order altogether.
        val order = Order(request().copy(copies = copies?.let { CopiesDTO(it) }, cutting = cutting?.let { SimpleOptionDTO(it) },
            frontCover = cover), room, product, user, newStatus)
        return matcher(order).nonMatchReasons
    }

    @Test
    fun `an order matches the product it was made for`() {
        // The product shows copies and offers "Trim"; the order has one copy and chose "Trim", so
        // nothing differs.
        assertEquals(null, reasons("""{"attributes":{"copies":{"visible":true},"cutting":{"options":[{"name":"Trim"}]}}}""", 1, "Trim"))
        // An attribute the product hides is not missing from the order.
        assertEquals(null, reasons("""{"attributes":{"copies":{"visible":false}}}"""))
    }

    @Test
    fun `each change of the product since the order was made is a reason`() {
        // The product now shows copies but the order has none.
        assertEquals(setOf(ATTRIBUTE_ADDED), reasons("""{"attributes":{"copies":{"visible":true}}}"""))
        // The order chose a cutting option, but the product no longer has a cutting attribute.
        assertEquals(setOf(ATTRIBUTE_REMOVED), reasons("""{"attributes":{}}""", cutting = "Trim"))
        // Two changes give two reasons in one set: "Trim" was replaced by "Fold", and copies
        // became visible.
        assertEquals(setOf(OPTION_NO_LONGER_EXISTS, ATTRIBUTE_ADDED),
            reasons("""{"attributes":{"copies":{"visible":true},"cutting":{"options":[{"name":"Fold"}]}}}""", cutting = "Trim"))
        // A printable cover needs text to print, and one that is not printable takes none.
        assertEquals(setOf(OPTION_NO_LONGER_EXISTS),
            reasons("""{"attributes":{"frontCover":{"options":[{"name":"Card","printable":true}]}}}""", cover = FrontCoverDTO("Card", null)))
    }

    @Test
    fun `a deleted product matches nothing`() {
        // The product has no definition; only the deleted flag, set by reflection, changes.
        val product = Product(room, null, "Thesis", null).also { ReflectionTestUtils.setField(it, "deleted", true) }
        // Deletion is the only reason given; no attribute reasons are added.
        assertEquals(setOf(PRODUCT_NO_LONGER_EXISTS), matcher(Order(request(), room, product, user, newStatus)).nonMatchReasons)
    }
}
