/*
 * Runs EstimateCostService against a mocked product repository and a real delivery-option
 * repository that holds one option, Desk, costing 1.5. In each case product 7 gets a script whose
 * estimateCost function returns a JavaScript expression. The tests check how the fields of that
 * result become a CostEstimate, and which malformed results are refused with a
 * ScriptEvaluationError and a given message.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.deliveryoption.DeliveryOption
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionRepository
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.brarorex.barista.web.cost.EstimateCostRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import java.math.BigDecimal
import java.util.Optional

class EstimateCostServiceTest {

    private val room = Room(RoomSubmitRequest("Room"))
    private val products = mock(ProductRepository::class.java)
    /**
     * The option is saved under id 1, which matches the first value of every request below.
     */
    private val deliveryOptions = DeliveryOptionRepository().apply { save(1L, listOf(DeliveryOption("Desk", "At the desk", null, BigDecimal("1.5")))) }
    private val service = EstimateCostService(ApplicationSettings(), products, deliveryOptions)

    private fun estimate(result: String): CostEstimate {
        // The function only returns the given expression, so each case controls the script's
        // result exactly.
        val script = CostEstimationScript(room, "Script", null, "function estimateCost(input) { return $result; }")
        `when`(products.findById(7L)).thenReturn(Optional.of(Product(room, script, "Flyer", null)))
        return service(EstimateCostRequest(1L, 7L, "Desk"))
    }

    /**
     * Gives the error's message when the service refuses the result, or null when an estimate
     * comes back.
     */
    private fun refusal(result: String): String? = try {
        estimate(result)
        null
    } catch (e: EstimateCostService.ScriptEvaluationError) {
        e.message
    }

    @Test
    fun `the script's result becomes the estimate`() {
        val estimate = estimate("""{total: input.deliveryOption.cost + decimalPlaces, description: input.productName,
            items: [{name: "Delivery", cost: input.deliveryOption.cost}, {name: "Extra", description: "x", cost: 2, style: "OPTION_2"},
            {name: "Joined", cost: 0, style: "OPTION_" + (input.deliveryOption.cost + 0.5)}]}""")
        // 1.5 plus decimalPlaces comes to 3.5, so decimalPlaces is 2 under the default settings,
        // and the total comes back with five decimal places.
        assertEquals(BigDecimal("3.50000"), estimate.total)
        assertEquals("Flyer", estimate.description)
        // An item without a style gets OPTION_1, and a style built at run time, "OPTION_" + (1.5 +
        // 0.5), gives OPTION_2.
        assertEquals(listOf("Delivery" to CostEstimateItem.Style.OPTION_1, "Extra" to CostEstimateItem.Style.OPTION_2,
            "Joined" to CostEstimateItem.Style.OPTION_2),
            estimate.items.map { it.name to it.style })
    }

    @Test
    fun `a result the estimate cannot take is refused with the reason`() {
        // Each pair maps a returned expression to the exact message expected. 1/0 is Infinity and
        // gets the same message as NaN, and a script that fails at run time has its JavaScript
        // error text passed through.
        mapOf(
            "{items: []}" to "`total` must not be NULL",
            "{total: 0/0, items: []}" to "`total` is not a number",
            "{total: 1/0, items: []}" to "`total` is not a number",
            "{total: 'ten', items: []}" to "`total` must be Number",
            "{total: 1}" to "`items` must not be NULL",
            "{total: 1, items: [{cost: 1}]}" to "`name` must not be NULL",
            "{total: 1, items: [{name: 'a', cost: 1, style: 'BOLD'}]}" to "Unknown cost item style: `BOLD`",
            "undefinedFunction()" to "ReferenceError: \"undefinedFunction\" is not defined. (script#7)"
        ).forEach { (result, reason) -> assertEquals(result, reason, refusal(result)) }
    }

    /**
     * A product without a script makes the service throw CostEstimationNotConfigured instead of
     * returning an estimate.
     */
    @Test(expected = EstimateCostService.CostEstimationNotConfigured::class)
    fun `a product without a script has no estimate`() {
        `when`(products.findById(7L)).thenReturn(Optional.of(Product(room, null, "Flyer", null)))
        service(EstimateCostRequest(1L, 7L, "Desk"))
    }
}
