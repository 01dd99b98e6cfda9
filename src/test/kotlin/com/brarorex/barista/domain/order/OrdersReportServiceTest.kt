/*
 * Checks the CSV that the report service builds for a room's orders. A product definition with a
 * binding option "Coil", which has a "Color" sub-attribute, is served for room 1, and the report
 * adds a column per sub-attribute, named from option and attribute. The test parses the output,
 * finds cells by header name so column order does not matter, and checks one charged order with
 * options and one plain order.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.web.orders.requests.dto.BindingAttributeDTO
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.CustomFieldDTO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.springframework.test.util.ReflectionTestUtils
import java.math.BigDecimal
import java.time.Instant

class OrdersReportServiceTest {

    private val definition = """{"attributes":{"binding":{"options":[{"name":"Coil","attributes":[{"name":"Color","options":[{"name":"Black"}]}]},{"name":"Staple"}]}}}"""
    /**
     * Room 1 has to match the room id passed to csvContent below.
     */
    private val products = mock(ProductRepository::class.java).also {
        `when`(it.findByRoom(1L)).thenReturn(listOf(Product(room, null, "Thesis", null, definition, ProductDefinitionParser()(definition))))
    }
    /**
     * The currency string is put in front of each charged amount.
     */
    private val service = OrdersReportService(ApplicationSettings(currency = "€"), products)

    @Test
    fun `each order is a row with its options, charge and times in the caller's offset`() {
        val bound = submitted(request().copy(binding = BindingDTO("Coil", listOf(BindingAttributeDTO("Color", "Black"))),
            custom = CustomDTO("Extras", listOf(CustomFieldDTO("Note", "Hi")))))
        ReflectionTestUtils.setField(bound, "id", 7L)
        // The submission time is set by reflection and rendered with the offset of 60 minutes
        // passed below, so 23:30 UTC on a month's last day prints as 00:30:00 on the first of the
        // next.
        ReflectionTestUtils.setField(bound, "submitted", Instant.parse("2026-01-31T23:30:00Z"))
        // The amount is shown with two decimals, so 12.345 becomes "€12.35".
        bound.charge(BigDecimal("12.345"), by = user)
        val plain = submitted(request(title = "Plain")).also { ReflectionTestUtils.setField(it, "id", 8L) }

        // Strips a leading byte order mark if there is one. Splitting on commas and removing
        // surrounding quotes only works because no cell in these orders holds a comma.
        val rows = service.csvContent(1L, listOf(bound, plain), 60).removePrefix("\ufeff").lines().map { line ->
            line.split(",").map { it.removeSurrounding("\"") }
        }
        val header = rows[0]
        val column = { row: Int, name: String -> rows[row][header.indexOf(name)] }
        assertEquals(listOf("2026/02/01 00:30:00", "7", "Thesis", "Yes", "€12.35", "Coil", "Black", "Hi"),
            listOf("Date submitted", "Order number", "Title", "Charged", "Charged amount", "Binding", "Coil Color", "Extras Note").map { column(1, it) })
        // An uncharged order has an empty amount, and attributes it did not choose give empty
        // cells.
        assertEquals(listOf("8", "Plain", "No", "", "", ""),
            listOf("Order number", "Title", "Charged", "Charged amount", "Coil Color", "Extras Note").map { column(2, it) })
    }
}
