/*
 * Tests the Order entity and its attribute factories. The file also declares package-level
 * fixtures (room, user, New status, job-file, order and request builders and a `refusal` helper)
 * that other tests in this package and the product matching test import. The tests cover trimming
 * and validation at submission, page counts taken from the request, modify with added, changed and
 * removed files, the rule that a charging status needs a charged order, and the null and blank
 * handling of the attribute factories.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.jobfile.JobFileStore
import com.brarorex.barista.domain.jobfile.PageMetadata
import com.brarorex.barista.domain.order.attributes.PaperStock
import com.brarorex.barista.domain.order.attributes.SimpleOption
import com.brarorex.barista.domain.orderstatus.OrderStatus
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest
import com.brarorex.barista.web.orders.requests.dto.PackagingDTO
import com.brarorex.barista.web.orders.requests.dto.PageMetadataDTO
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.CustomFieldDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.domain.order.attributes.Copies
import com.brarorex.barista.domain.order.attributes.Custom
import com.brarorex.barista.domain.order.attributes.FrontCover
import com.brarorex.barista.domain.order.attributes.Packaging
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.test.util.ReflectionTestUtils
import java.math.BigDecimal

val room = Room(RoomSubmitRequest("Room"))
val user = User(1002, "ann", "Ann", "ann@example.test")
val newStatus = OrderStatus(room, "New", OrderStatusType.New)

/**
 * The id is set by reflection because the order matches files to request entries by id, as the
 * modify test shows with ids 1 and 3; the file name and the third metadata value are derived from
 * the id.
 */
fun jobFile(id: Long) = JobFile(JobFileStore.Metadata("f$id.pdf", 10, "s$id"), user).also { ReflectionTestUtils.setField(it, "id", id) }

fun submitted(request: SubmitOrderRequest, vararg files: JobFile) =
    Order(request, room, Product(room, null, "Thesis", null), user, newStatus, files.toList())

/**
 * The delivery option name carries spaces on both sides to exercise trimming. The single job-file
 * entry names id 1 with page metadata (1, 2), so only a file with id 1 gets those counts.
 */
fun request(title: String = "Thesis", label: String? = null, details: String? = null) =
    SubmitOrderRequest(productId = 1, title = title, deliveryOptionName = " Desk ", deliveryOptionDescription = "At the desk",
        deliveryOptionDetailsLabel = label, deliveryOptionDetails = details,
        jobFiles = listOf(SubmitOrderRequest.JobFile(1, PageMetadataDTO(1, 2))))

/**
 * Returns the message of a thrown T, or null when the block finishes. Any other throwable is
 * rethrown so that unexpected errors still fail the test. A T thrown with no message also yields
 * null. The type must be reified for the `is T` check to work at runtime.
 */
inline fun <reified T : Throwable> refusal(block: () -> Unit): String? {
    try {
        block()
    } catch (e: Throwable) {
        if (e is T) return e.message
        throw e
    }
    return null
}

class OrderTest {

    @Test
    fun `a submitted order is trimmed, validated and takes the files' page counts`() {
        val file = jobFile(1)
        val order = submitted(request(title = " Thesis ", label = "Room", details = " B12 "), file, jobFile(2))
        assertEquals("Thesis", order.title)
        assertEquals("Desk", order.deliveryOptionName)
        assertEquals("B12", order.deliveryOptionDetails)
        // jobFile(2) has no entry in the request, so only the first file's page counts are
        // checked.
        assertEquals(PageMetadata(1, 2), file.pageMetadata)

        assertEquals("title must not be blank", refusal<InvalidOrderException> { submitted(request(title = " ")) })
        assertEquals("delivery option details must not be null or blank when label is provided",
            refusal<InvalidOrderException> { submitted(request(label = "Room", details = "  ")) })
        // A label of only spaces counts as no label, so missing details are accepted here and null
        // comes back.
        assertEquals(null, refusal<InvalidOrderException> { submitted(request(label = " ")) })
    }

    @Test
    fun `modify changes only what the request names, handles files and validates again`() {
        val kept = jobFile(1)
        val order = submitted(request(), kept)
        val added = jobFile(3)
        // The request names only the title, so the delivery option must keep its old value. File 3
        // is added with metadata (0, 9); file 1 both gets new metadata (4, 4) and is removed. The
        // list of entities passed alongside supplies the objects for the added ids.
        order.modify(ModifyOrderRequest(title = "New title",
            jobFilesAdded = listOf(SubmitOrderRequest.JobFile(3, PageMetadataDTO(0, 9))),
            jobFilesModified = listOf(SubmitOrderRequest.JobFile(1, PageMetadataDTO(4, 4))),
            jobFilesRemoved = listOf(1)), listOf(added), user)
        assertEquals("New title", order.title)
        assertEquals("Desk", order.deliveryOptionName)
        // A removed file stays in the order, flagged deleted, with the added one after it. The
        // metadata change on file 1 still applies although the same request removes it.
        assertEquals(listOf(1L, 3L), order.jobFiles.map { it.id })
        assertEquals(listOf(true, false), order.jobFiles.map { it.deleted })
        assertEquals(listOf(PageMetadata(4, 4), PageMetadata(0, 9)), order.jobFiles.map { it.pageMetadata })
        // modify runs the same validation as submission, so a blank title is refused here too.
        assertEquals("title must not be blank", refusal<InvalidOrderException> { order.modify(ModifyOrderRequest(title = ""), listOf(), user) })
    }

    @Test
    fun `a charging status needs a charged order`() {
        val order = submitted(request())
        // The fourth argument makes this a charging status.
        val paid = OrderStatus(room, "Paid", OrderStatusType.Completed, true)
        // The `!!` fails the test if no InapplicableStatusException is thrown. Because the order
        // is refused, it keeps its New status.
        refusal<InapplicableStatusException> { order.changeStatus(paid) }!!
        assertEquals("New", order.status.name)
        order.charge(BigDecimal.TEN, by = user)
        order.changeStatus(paid)
        // A status change sets the last activity to the same instant as the status update time.
        assertEquals(order.statusUpdated, order.lastActivity)
        assertEquals("Paid", order.status.name)
    }

    @Test
    fun `the attribute factories pass no choice through and refuse blank ones`() {
        // With no DTO, a factory returns null instead of an option.
        assertEquals(null, SimpleOption(null))
        assertEquals("Option name must not be blank.", refusal<InvalidOrderException> { SimpleOption(SimpleOptionDTO(" ")) })
        assertEquals("Paper stock type must not be blank.",
            refusal<InvalidOrderException> { PaperStock(PaperStockDTO(size = "A4", color = "White", type = "")) })
        assertEquals("Packaging items per set must be at least 1.", refusal<InvalidOrderException> { Packaging(PackagingDTO("Box", 0)) })
        // A quantity of 0 falls below the lower end of the allowed range.
        assertEquals("Copies quantity has to be between 1 and 9,999,999.", refusal<InvalidOrderException> { Copies(CopiesDTO(0)) })
        assertEquals("at least one custom field is required", refusal<InvalidOrderException> { Custom(CustomDTO("Extras", listOf())) })
        assertEquals(listOf("Note" to "Hi"), Custom(CustomDTO("Extras", listOf(CustomFieldDTO("Note", "Hi"))))!!.fields.map { it.name to it.value })
        assertEquals("Title", FrontCover(FrontCoverDTO("Card", "Title"))!!.printOnCover)
    }
}
