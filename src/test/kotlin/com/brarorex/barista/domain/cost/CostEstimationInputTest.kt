/*
 * Builds a CostEstimationInput from an estimate request, a product parsed from a JSON definition
 * and a delivery option, and checks how each choice is looked up in the definition. Options are
 * matched by name, paper stock by size, type and colour, and material by name and colour name, and
 * the matched option's cost is read from the definition as a BigDecimal. A choice that the
 * definition does not offer leaves that attribute null instead of raising an error.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.deliveryoption.DeliveryOption
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.brarorex.barista.web.cost.EstimateCostRequest
import com.brarorex.barista.web.orders.requests.dto.BindingAttributeDTO
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.CustomFieldDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class CostEstimationInputTest {

    /**
     * Most attributes offer one priced option; material has two PLA entries that differ only in
     * colour and cost, and the custom Note field has no options at all.
     */
    private val definition = """{"attributes":{
        "paperStock":{"visible":true,"options":[{"size":"A4","type":"Plain","color":"White","cost":0.1}]},
        "collating":{"options":[{"name":"Collated","cost":0.5}]},
        "frontCover":{"options":[{"name":"Card","printable":true,"cost":2}]},
        "binding":{"options":[{"name":"Coil","cost":3,"attributes":[{"name":"Color","options":[{"name":"White","cost":0.25}]}]}]},
        "material":{"visible":true,"options":[{"name":"PLA","color":{"name":"Red"},"cost":1},{"name":"PLA","color":{"name":"Blue"},"cost":2}]},
        "custom":{"name":"Extras","fields":[{"name":"Ribbon","options":[{"name":"Red","cost":0.75}]},{"name":"Note"}]}}}"""
    /**
     * The definition is parsed once here and given to the product together with its source text.
     */
    private val product = Product(Room(RoomSubmitRequest("Room")), null, "Thesis", null, definition, ProductDefinitionParser()(definition))

    /**
     * Every input carries the Desk delivery option, which comes back out as deliveryOption.
     */
    private fun input(request: EstimateCostRequest) = CostEstimationInput(request, product, DeliveryOption("Desk", "At the desk"))

    @Test
    fun `options are matched by name and priced from the definition`() {
        // Every DTO names an option that the definition has, except the custom field Other, which
        // the definition lacks.
        val input = input(EstimateCostRequest(1, 1, "Desk",
            paperStock = PaperStockDTO(size = "A4", type = "Plain", color = "White"),
            collating = SimpleOptionDTO("Collated"),
            frontCover = FrontCoverDTO("Card", "My title"),
            binding = BindingDTO("Coil", listOf(BindingAttributeDTO("Color", "White"))),
            material = MaterialDTO("PLA", "Blue", null),
            custom = CustomDTO("Extras", listOf(CustomFieldDTO("Ribbon", "Red"), CustomFieldDTO("Note", "Thanks"), CustomFieldDTO("Other", "x")))))

        assertEquals(BigDecimal("0.1"), input.paperStock!!.cost)
        assertEquals(BigDecimal("0.5"), input.collating!!.cost)
        // The front cover keeps the customer's title and the Card cost of 2, and its second value
        // stays null for this request.
        assertEquals(FrontCoverCostInput("Card", null, "My title", BigDecimal("2")), input.frontCover)
        assertEquals(BigDecimal("3"), input.binding!!.cost)
        assertEquals(BigDecimal("0.25"), input.binding.attributes!![0].option.cost)
        // Blue picks the second PLA entry, so the cost is 2 and not the first entry's 1.
        assertEquals(BigDecimal("2"), input.material!!.cost)
        // Other is dropped because the definition has no such field; Note is kept, but with no
        // option, because the definition gives it none, so its cost is null.
        assertEquals(listOf("Ribbon" to BigDecimal("0.75"), "Note" to null), input.custom!!.fields.map { it.name to it.option?.cost })
        assertEquals("Desk", input.deliveryOption!!.name)
    }

    @Test
    fun `unknown choices are left out`() {
        val input = input(EstimateCostRequest(1, 1, "Desk",
            paperStock = PaperStockDTO(size = "A3", type = "Plain", color = "White"),
            collating = SimpleOptionDTO("Stapled"),
            cutting = SimpleOptionDTO("Trim"),
            material = MaterialDTO("PLA", "Green", null)))
        // A3 is not offered, so the whole paper stock is null even though the type and colour
        // match.
        assertEquals(null, input.paperStock)
        assertEquals(null, input.collating)
        // Cutting does not appear in the definition at all, which also gives null.
        assertEquals(null, input.cutting)
        // Green matches neither PLA colour, so no material is picked.
        assertEquals(null, input.material)
        // With no colour given, PLA matches the first entry, Red, at a cost of 1.
        assertEquals(BigDecimal("1"), input(EstimateCostRequest(1, 1, "Desk", material = MaterialDTO("PLA", null, null))).material!!.cost)
    }
}
