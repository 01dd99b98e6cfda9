/*
 * Decides a product's order attachment options from its definition: the orderAttachments object
 * when the definition has one, otherwise the older allowPhysicalDocument flag, which keeps file
 * upload on and turns physical copies on or off.
 */
@file:JvmName("OrderAttachmentsKt")

package com.brarorex.barista.domain.product

/**
 * Never null: a definition with neither gives the defaults, file upload on and physical copy off.
 * When both are given, orderAttachments wins.
 */
fun orderAttachments(orderAttachments: OrderAttachments?, allowPhysicalDocument: Boolean?): OrderAttachments =
        orderAttachments
                ?: allowPhysicalDocument?.let { OrderAttachments(fileUploadEnabled = true, physicalCopyEnabled = it) }
                ?: OrderAttachments()
