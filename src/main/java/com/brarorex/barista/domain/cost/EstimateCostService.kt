/*
 * Computes a cost estimate for a product by running that product's stored JavaScript in Rhino and
 * converting the returned object into a CostEstimate. The product, its script and the delivery
 * option are looked up first, then serialized with the request into one JSON string the script
 * receives. A fixed prelude is placed before the product script to supply decimalPlaces and a
 * wrapper that parses that JSON and calls the script's estimateCost. Every script run is bracketed
 * by Context.enter and Context.exit on the calling thread, and any failure while evaluating or
 * reading the result surfaces as ScriptEvaluationError.
 */
package com.brarorex.barista.domain.cost

import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.google.common.hash.Hashing
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionRepository
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.web.cost.EstimateCostRequest
import mu.KotlinLogging
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.springframework.stereotype.Service

@Service
class EstimateCostService(private val applicationSettings: ApplicationSettings,
                          private val productRepository: ProductRepository,
                          private val deliveryOptionRepository: DeliveryOptionRepository) {

    /**
     * Dates are written as text rather than numeric timestamps, so the script's JSON.parse sees
     * readable date strings.
     */
    private val jsonWriter = jacksonObjectMapper()
        .registerModule(JavaTimeModule())
        .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
        .writerFor(CostEstimationInput::class.java)

    // Prepended to every product script; exposes decimalPlaces and parses the JSON input before calling estimateCost
    private val prependingScript: String = """
            var decimalPlaces = ${applicationSettings.decimalPlaces};

            function estimateCostWrapper(inputJson) {
                var input = JSON.parse(inputJson);
                return estimateCost(input);
            }
            """.trimIndent()

    operator fun invoke(request: EstimateCostRequest): CostEstimate {
        val product = productRepository.findById(request.productId).orElseThrow { ProductDoesNotExist() }
        val content = product.costEstimationScript?.content ?: throw CostEstimationNotConfigured()
        // The prelude comes first so decimalPlaces and estimateCostWrapper exist in the same scope
        // as the product script, which must define estimateCost.
        val script = "${prependingScript}\n${content}"
        val deliveryOption = deliveryOptionRepository.find(request.roomId, request.deliveryOptionName) ?: throw DeliveryOptionDoesNotExist()
        val input = jsonWriter.writeValueAsString(CostEstimationInput(request, product, deliveryOption))
        val cx = Context.enter()
        // Level -1 makes Rhino interpret the script instead of compiling it to JVM bytecode.
        cx.optimizationLevel = -1
        return try {
            // A fresh scope per call keeps globals from one product script out of the next; this
            // scope omits Java package access.
            val scope = cx.initSafeStandardObjects()
            cx.evaluateString(scope, script, "script", 1, null)
            // A missing or non-function estimateCostWrapper fails this cast, which the catch below
            // turns into ScriptEvaluationError.
            val f = scope["estimateCostWrapper", scope] as Function
            val args = arrayOf<Any>(input)
            (f.call(cx, scope, scope, args) as NativeObject).run {
                val estimate = CostEstimate(
                        total = extract<Number>("total").amount(),
                        description = extract<CharSequence?>("description")?.toString(),
                        items = extract<NativeArray>("items").map {
                            it as NativeObject
                            CostEstimateItem(
                                    name = it.extract<CharSequence>("name").toString(),
                                    description = it.extract<CharSequence?>("description")?.toString(),
                                    cost = it.extract<Number>("cost").amount(),
                                    style = it.extract<CharSequence>("style", CostEstimateItem.Style.OPTION_1.name).style()
                            )
                        }
                )
                // The CRC32 hash tags which script text produced the result without logging the
                // whole script.
                log.trace {
                    "Cost estimation script [${Hashing.crc32().hashString(script, Charsets.UTF_8)}] calculated $estimate from $input"
                }
                log.debug {
                    "Cost estimation script calculated $estimate with pages ${request.pages}"
                }
                estimate
            }
        } catch (e: Exception) {
            // Errors raised by extract are also caught here and rewrapped with the same message.
            log.warn(e.message, e)
            throw ScriptEvaluationError(e.message)
        } finally {
            // Always releases the thread's Context, including after a script error.
            Context.exit()
        }
    }

    /**
     * Builds the request from the order so orders go through the same lookup and script path.
     */
    operator fun invoke(order: Order) = invoke(EstimateCostRequest(order))

    /**
     * A null name yields OPTION_1, while a name matching no enum constant is reported as a script
     * error naming the value.
     */
    private fun CharSequence?.style(): CostEstimateItem.Style = if (this == null) CostEstimateItem.Style.OPTION_1 else try {
        CostEstimateItem.Style.valueOf(toString())
    } catch (e: IllegalArgumentException) {
        throw ScriptEvaluationError("Unknown cost item style: `$this`")
    }

    class CostEstimationNotConfigured : RuntimeException()
    class ProductDoesNotExist : RuntimeException()
    class DeliveryOptionDoesNotExist : RuntimeException()
    /**
     * A null message becomes "unknown".
     */
    class ScriptEvaluationError(message: String?) : RuntimeException(message ?: "unknown")

    private val log = KotlinLogging.logger {}
}
