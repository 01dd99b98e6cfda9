/*
 * Order attachment options: file upload is on by default and physical copy is off.
 */
package com.brarorex.barista.domain.product

data class OrderAttachments(
        val fileUploadEnabled: Boolean = true,
        val physicalCopyEnabled: Boolean = false) {
}
