/*
 * Gathers the options of a print order into one request for a cost estimate, each option as its
 * own nullable DTO. It can be built field by field or copied from an existing Order through the
 * secondary constructor. That constructor turns each domain option into its matching DTO only when
 * the option is set, and leaves unset options null. It also adds up the order's job files into a
 * single page count.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.web.orders.requests.dto.BindingAttributeDTO
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.CustomFieldDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO
import com.brarorex.barista.web.orders.requests.dto.PackagingDTO
import com.brarorex.barista.web.orders.requests.dto.PageMetadataDTO
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO

import java.time.Instant

/**
 * Only roomId, productId and deliveryOptionName are required, and every option defaults to null,
 * meaning not chosen. The created default, Instant.now(), is evaluated anew each time an instance
 * is built without that argument, while due has no default time.
 */
data class EstimateCostRequest(
        val roomId: Long,
        val productId: Long,
        val deliveryOptionName: String,
        val created: Instant? = Instant.now(),
        val due: Instant? = null,
        val copies: CopiesDTO? = null,
        val color: ColorDTO? = null,
        val printOnBothSides: PrintOnBothSidesDTO? = null,
        val paperStock: PaperStockDTO? = null,
        val collating: SimpleOptionDTO? = null,
        val frontCover: FrontCoverDTO? = null,
        val backCover: SimpleOptionDTO? = null,
        val binding: BindingDTO? = null,
        val cutting: SimpleOptionDTO? = null,
        val holePunching: SimpleOptionDTO? = null,
        val folding: SimpleOptionDTO? = null,
        val packaging: PackagingDTO? = null,
        val laminating: SimpleOptionDTO? = null,
        val proofRequired: SimpleOptionDTO? = null,
        val material: MaterialDTO? = null,
        val custom: CustomDTO? = null,
        val customOperatorOnly: CustomDTO? = null,
        val pages: PageMetadataDTO? = null
) {
    /**
     * The created time is taken from order.submitted rather than the time of construction. Binding
     * attributes and custom fields are copied in list order, one DTO per element. Inside those
     * nested lambdas, it refers to the element and not the outer option.
     */
    constructor(order: Order) : this(
            roomId = order.room.id,
            productId = order.product.id,
            deliveryOptionName = order.deliveryOptionName,
            created = order.submitted,
            due = order.due,
            copies = order.copies?.let { CopiesDTO(it.quantity) },
            color = order.color?.let { ColorDTO(it.enabled) },
            printOnBothSides = order.printOnBothSides?.let { PrintOnBothSidesDTO(it.enabled) },
            paperStock = order.paperStock?.let { PaperStockDTO(it.size, it.color, it.type) },
            collating = order.collating?.let { SimpleOptionDTO(it.name) },
            frontCover = order.frontCover?.let { FrontCoverDTO(it.name, it.printOnCover) },
            backCover = order.backCover?.let { SimpleOptionDTO(it.name) },
            binding = order.binding?.let { BindingDTO(it.name, it.attributes.map { BindingAttributeDTO(it.name, it.value) }) },
            cutting = order.cutting?.let { SimpleOptionDTO(it.name) },
            holePunching = order.holePunching?.let { SimpleOptionDTO(it.name) },
            folding = order.folding?.let { SimpleOptionDTO(it.name) },
            packaging = order.packaging?.let { PackagingDTO(it.name, it.itemsPerSet) },
            laminating = order.laminating?.let { SimpleOptionDTO(it.name) },
            proofRequired = order.proofRequired?.let { SimpleOptionDTO(it.name) },
            material = order.material?.let { MaterialDTO(it.name, it.colorName, it.colorValue) },
            custom = order.custom?.let { CustomDTO(it.name, it.fields.map { CustomFieldDTO(it.name, it.value) }) },
            customOperatorOnly = order.customOperatorOnly?.let { CustomDTO(it.name, it.fields.map { CustomFieldDTO(it.name, it.value) }) },
            // Page totals over the job files that have not been deleted
            pages = order.jobFiles.filter { !it.deleted }.map { it.pageMetadata }.let {
                // Through this constructor pages is never null: with no job files, or with all of
                // them deleted, both sums are zero, giving PageMetadataDTO(0, 0). For example, two
                // live files with colour/grey pages of 3/5 and 2/0 give PageMetadataDTO(5, 5).
                PageMetadataDTO(it.sumBy { it.colorPages }, it.sumBy { it.grayscalePages })
            }
    )
}
