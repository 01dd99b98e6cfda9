/*
 * Builds the resolved inputs for a cost estimate from a request and a product definition. Plain
 * request values (copies, color, duplex, pages, dates) are copied as they are. Each chosen option
 * is swapped for the matching option from the product's attribute list, so later costing reads
 * costs from the definition rather than from the request. A choice the product does not define
 * becomes null and drops out without error. Binding and the two custom attributes hand the whole
 * attribute definition and the selection to their own input types to resolve.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.deliveryoption.DeliveryOption
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.attributes.BackCoverOption
import com.brarorex.barista.domain.product.attributes.MaterialOption
import com.brarorex.barista.domain.product.attributes.PaperStockOption
import com.brarorex.barista.domain.product.attributes.ProofRequiredOption
import com.brarorex.barista.domain.product.attributes.SimpleOption
import com.brarorex.barista.web.cost.EstimateCostRequest
import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.PageMetadataDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO
import java.time.Instant

/**
 * Only productName and created are required; every other field defaults to null, meaning the
 * option was not chosen or could not be matched. The secondary constructor requires
 * request.created to be set, because the `!!` throws NullPointerException when it is null. Paper
 * stock is matched on size, type and color together. The other simple options are matched on name
 * alone, and find returns the first match in list order.
 */
data class CostEstimationInput(
    val productName: String,
    val deliveryOption: DeliveryOption? = null,
    val created: Instant,
    val due: Instant? = null,
    val copies: CopiesDTO? = null,
    val color: ColorDTO? = null,
    val printOnBothSides: PrintOnBothSidesDTO? = null,
    val paperStock: PaperStockOption? = null,
    val collating: SimpleOption? = null,
    val frontCover: FrontCoverCostInput? = null,
    val backCover: BackCoverOption? = null,
    val binding: BindingCostInput? = null,
    val cutting: SimpleOption? = null,
    val holePunching: SimpleOption? = null,
    val folding: SimpleOption? = null,
    val packaging: PackagingCostInput? = null,
    val laminating: SimpleOption? = null,
    val proofRequired: ProofRequiredOption? = null,
    val material: MaterialOption? = null,
    val custom: CustomCostInput? = null,
    val customOperatorOnly: CustomCostInput? = null,
    val pages: PageMetadataDTO? = null
) {
    // Resolves each requested option against the product's attribute definitions.
    constructor(
        request: EstimateCostRequest,
        product: Product,
        deliveryOption: DeliveryOption
    ) : this(
        productName = product.name,
        deliveryOption = deliveryOption,
        created = request.created!!,
        due = request.due,
        copies = request.copies,
        color = request.color,
        printOnBothSides = request.printOnBothSides,
        paperStock = request.paperStock?.let { selected ->
            product.definition.attributes?.paperStock?.options
                ?.find { it.size == selected.size && it.type == selected.type && it.color == selected.color }
        },
        collating = request.collating?.let { selected ->
            product.definition.attributes?.collating?.options?.find { it.name == selected.name }
        },
        frontCover = request.frontCover?.let { selected ->
            product.definition.attributes?.frontCover?.options?.find { it.name == selected.name }?.let {
                // Built only when a definition option has the requested name. The name,
                // description and cost come from the definition, while printOnCover comes from the
                // request, so the customer's choice is kept but cannot change the price.
                FrontCoverCostInput(
                    name = it.name,
                    description = it.description,
                    printOnCover = selected.printOnCover,
                    cost = it.cost
                )
            }
        },
        backCover = request.backCover?.let { selected ->
            product.definition.attributes?.backCover?.options?.find { it.name == selected.name }
        },
        cutting = request.cutting?.let { selected ->
            product.definition.attributes?.cutting?.options?.find { it.name == selected.name }
        },
        holePunching = request.holePunching?.let { selected ->
            product.definition.attributes?.holePunching?.options?.find { it.name == selected.name }
        },
        folding = request.folding?.let { selected ->
            product.definition.attributes?.folding?.options?.find { it.name == selected.name }
        },
        packaging = request.packaging?.let { selected ->
            product.definition.attributes?.packaging?.options?.find { it.name == selected.name }?.let {
                // Uses the same split as the front cover: the definition supplies name,
                // description and cost, and the request supplies itemsPerSet. If no packaging
                // option in the definition shares the requested name, packaging stays null.
                PackagingCostInput(
                    name = it.name,
                    description = it.description,
                    itemsPerSet = selected.itemsPerSet,
                    cost = it.cost
                )
            }
        },
        laminating = request.laminating?.let { selected ->
            product.definition.attributes?.laminating?.options?.find { it.name == selected.name }
        },
        proofRequired = request.proofRequired?.let { selected ->
            product.definition.attributes?.proofRequired?.options?.find { it.name == selected.name }
        },
        material = request.material?.let { selected ->
            product.definition.attributes?.material?.options?.find { option ->
                if (selected.colorName == null) {
                    // When no color name is requested, color is ignored. If the definition lists
                    // the same material name in two colors, find takes whichever comes first in
                    // the list.
                    option.name == selected.name
                } else {
                    // When a color name is requested, both the name and the option's color name
                    // must match. A correct name with an unknown color therefore resolves to null
                    // instead of falling back to the name-only match.
                    option.name == selected.name && option.color.name == selected.colorName
                }
            }
        },
        binding = request.binding?.let { selected ->
            product.definition.attributes?.binding?.let { definition ->
                BindingCostInput(definition, selected)
            }
        },
        custom = request.custom?.let { selected ->
            product.definition.attributes?.custom?.let { definition ->
                CustomCostInput(definition, selected)
            }
        },
        customOperatorOnly = request.customOperatorOnly?.let { selected ->
            product.definition.attributes?.customOperatorOnly?.let { definition ->
                CustomCostInput(definition, selected)
            }
        },
        pages = request.pages
    )
}
