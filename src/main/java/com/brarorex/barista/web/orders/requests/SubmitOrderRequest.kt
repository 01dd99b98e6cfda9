/*
 * Body of an order submission: the product, title, delivery choice, charge account, the job files
 * already uploaded (with the page counts the client confirmed) and one optional DTO per product
 * attribute. Order's secondary constructor turns it into an order. userId (the print server's id
 * of the customer to order for) and customOperatorOnly may only be sent by operators.
 */
package com.brarorex.barista.web.orders.requests

import com.brarorex.barista.web.orders.requests.dto.AccountDTO
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO
import com.brarorex.barista.web.orders.requests.dto.PackagingDTO
import com.brarorex.barista.web.orders.requests.dto.PageMetadataDTO
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO
import java.time.Instant

data class SubmitOrderRequest(
        val productId: Long,
        val userId: Long? = null,
        val title: String,
        val chargeAccount: AccountDTO? = null,
        val additionalInstructions: String? = null,
        val deliveryOptionName: String,
        val deliveryOptionDescription: String,
        val deliveryOptionDetailsLabel: String? = null,
        val deliveryOptionDetails: String? = null,
        val jobFiles: List<JobFile> = emptyList(),
        val physicalCopySupplied: Boolean = false,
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
        val customOperatorOnly: CustomDTO? = null
) {
    /**
     * An uploaded job file referred to by id; pageMetadata, when given, replaces the page counts
     * stored on the file. ModifyOrderRequest uses the same shape for added and modified files.
     */
    data class JobFile(
            val id: Long,
            val pageMetadata: PageMetadataDTO? = null
    )
}
