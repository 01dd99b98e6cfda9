/*
 * Checks for which status changes the customer is emailed. Each call of `emailed` builds a fresh
 * order, stubs the order and status repositories to hand out that order and the target status,
 * runs the service and then searches the email mock's recorded calls for one about that order. A
 * mock servlet request is bound to the thread before each test and removed after it, because the
 * expected second argument of the email call is the base address of that mock request.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.ordernotification.CreateOrderNotificationService
import com.brarorex.barista.domain.orderstatus.OrderStatus
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.requests.ChangeOrderStatusRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.mockito.Mockito.`when`
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.web.context.request.RequestContextHolder
import org.springframework.web.context.request.ServletRequestAttributes
import java.util.Optional

class ChangeOrderStatusServiceTest {

    private val orders = mock(OrderRepository::class.java)
    private val statuses = mock(OrderStatusRepository::class.java)
    private val emails = mock(OrderStatusUpdatedNotificationService::class.java)
    /**
     * `user` is the file-level fixture declared in OrderTest in the same package, answered for id
     * 1.
     */
    private val users = mock(UserRepository::class.java).also { `when`(it.findById(1L)).thenReturn(Optional.of(user)) }
    private val service = ChangeOrderStatusService(orders, users, statuses, emails,
        mock(CreateOrderNotificationService::class.java))
    private val operator = BaristaPrincipal("op", "", listOf(), 1, null, 1001, null)

    /**
     * Binds a fresh mock request to the current thread, so the service finds a request context
     * while it runs.
     */
    @Before
    fun bindRequest() = RequestContextHolder.setRequestAttributes(ServletRequestAttributes(MockHttpServletRequest()))

    /**
     * Unbinding after each test keeps the request from leaking into other tests that run on the
     * same thread.
     */
    @After
    fun noRequest() = RequestContextHolder.resetRequestAttributes()

    /** Moves an order from a status of type [from] to one of type [to] and tells whether the customer was emailed. */
    private fun emailed(from: OrderStatusType, to: OrderStatusType): Boolean {
        // A new order per call matters because the email mock is never reset: calls from earlier
        // transitions stay recorded, and only the identity check below keeps them from counting
        // for this one.
        val order = submitted(request())
        // Puts the order into the starting type first; the status changes from there.
        order.changeStatus(OrderStatus(room, "Before", from))
        // The ids 5 and 9 only have to agree with the arguments passed to the service two lines
        // below.
        `when`(orders.findById(5L)).thenReturn(Optional.of(order))
        `when`(statuses.findById(9L)).thenReturn(Optional.of(OrderStatus(room, "After", to)))
        service(5L, ChangeOrderStatusRequest(9L), operator)
        // The status changes in every case, whether or not an email is sent.
        assertEquals("After", order.status.name)
        return mockingDetails(emails).invocations.any { it.arguments[0] === order && it.arguments[1] == "http://localhost" }
    }

    @Test
    fun `the customer is emailed when work starts and when the order is completed`() {
        // Across these six cases, an email goes out only when the type changes to InProgress or to
        // Completed. Staying in the same type, or going back to New, sends nothing.
        assertEquals(true, emailed(OrderStatusType.New, OrderStatusType.InProgress))
        assertEquals(false, emailed(OrderStatusType.InProgress, OrderStatusType.InProgress))
        assertEquals(true, emailed(OrderStatusType.InProgress, OrderStatusType.Completed))
        assertEquals(true, emailed(OrderStatusType.New, OrderStatusType.Completed))
        assertEquals(false, emailed(OrderStatusType.Completed, OrderStatusType.Completed))
        assertEquals(false, emailed(OrderStatusType.Completed, OrderStatusType.New))
    }
}
