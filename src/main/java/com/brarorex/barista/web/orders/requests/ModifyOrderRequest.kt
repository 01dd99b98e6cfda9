/*
 * Body of an order modification. Every value is optional: Order.modify changes only what is sent,
 * so null means "leave as it is". Job files are added and modified by reference (with optional page
 * counts) and removed by id.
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
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO
import java.time.Instant

/**
 * The product and the customer are absent here, so an order's product and owner cannot be changed
 * through this request. physicalCopySupplied is Boolean? rather than Boolean defaulting to false,
 * so a missing value can mean "unchanged" without being read as false. The three job file lists
 * default to empty, so a body that leaves them out touches no job files; a body of only
 * {"title":"Draft 2"} therefore asks for a new title and nothing else. The option DTOs are the
 * same types that SubmitOrderRequest uses, so a modification sends each attribute in the shape it
 * was submitted in.
 */
data class ModifyOrderRequest(
        val jobFilesAdded: List<SubmitOrderRequest.JobFile> = emptyList(),
        val jobFilesModified: List<SubmitOrderRequest.JobFile> = emptyList(),
        val jobFilesRemoved: List<Long> = emptyList(),
        val physicalCopySupplied: Boolean? = null,
        val title: String? = null,
        val chargeAccount: AccountDTO? = null,
        val additionalInstructions: String? = null,
        val deliveryOptionName: String? = null,
        val deliveryOptionDescription: String? = null,
        val deliveryOptionDetailsLabel: String? = null,
        val deliveryOptionDetails: String? = null,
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
)
