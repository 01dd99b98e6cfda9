/*
 * Validates a submission request and creates an order within one transaction. The caller's role is
 * checked first. Then product and room are loaded, the sandbox order cap is enforced, and the
 * owning user, the room's default status and the job files are resolved. The order is built, given
 * a cost estimate when one can be computed, and saved. The submitted email is deferred until the
 * transaction commits.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.cost.EstimateCostService
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.product.ProductNotFoundException
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.user.UserNotFoundException
import com.brarorex.barista.domain.user.UserService
import com.brarorex.barista.domain.user.UserServiceException
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.transaction.afterCommit
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest
import mu.KotlinLogging
import org.springframework.hateoas.mvc.BasicLinkBuilder
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class SubmitOrderService(
    private val orderRepository: OrderRepository,
    private val roomRepository: RoomRepository,
    private val jobFileRepository: JobFileRepository,
    private val userService: UserService,
    private val orderStatusRepository: OrderStatusRepository,
    private val productRepository: ProductRepository,
    private val orderSubmitNotificationService: OrderSubmittedNotificationService,
    private val estimateCostService: EstimateCostService
) {
    private val log = KotlinLogging.logger {}

    @Transactional
    @Throws(
        InvalidOrderException::class,
        UserServiceException::class,
        UserNotFoundException::class,
        ProductNotFoundException::class,
        RoomNotFoundException::class,
        SandboxOrdersLimitReachedException::class
    )
    operator fun invoke(roomId: Long, request: SubmitOrderRequest, principal: BaristaPrincipal): Order {
        // Non-operators may not pick another owner or set customOperatorOnly; either field being
        // non-null is rejected.
        if (principal.isNotInRole("OPERATOR") && (request.userId != null || request.customOperatorOnly != null)) {
            log.warn { "Unauthorized order submission by $principal with request $request" }
            throw UnauthorizedOperation()
        }
        val product = productRepository.findById(request.productId).orElse(null)
            ?: throw ProductNotFoundException(request.productId)
        val room = roomRepository.find(roomId) ?: throw RoomNotFoundException("Room not found with id = $roomId")

        // Making sure sandbox room only has limited orders
        if (room.type == Room.Type.SANDBOX && orderRepository.countByRoom(room) >= 5)
            // With 4 existing orders the submission passes and becomes the fifth; at 5 or more it
            // is refused.
            throw SandboxOrdersLimitReachedException()

        // Without a userId the caller owns the order; only operators can reach here with a userId
        // set.
        val userId = request.userId ?: principal.externalId
        val user = userService.find(userId)
        val status = orderStatusRepository.findDefault(roomId)
        // Spring Data omits ids it cannot find, so unknown job file ids are silently dropped
        // rather than failing.
        val jobFiles = jobFileRepository.findAllById(request.jobFiles.map { it.id })

        val order = Order(request, room, product, user, status, jobFiles)
        try {
            // The estimate is computed from the unsaved order; on failure costEstimate keeps
            // whatever the Order constructor gave it.
            order.costEstimate = estimateCostService.invoke(order)
        } catch (e: Exception) {
            // preventing a cost estimate failure from blocking an order submission
            log.warn { "Failed to estimate order cost: ${e.message}" }
        }
        orderRepository.save(order)

        // The base URL is read from the current request now, because the after-commit callback and
        // the async send run outside it.
        val baseUrl = BasicLinkBuilder.linkToCurrentMapping().toString()
        // Sent once the order is committed, so a submission that fails sends no email.
        afterCommit { orderSubmitNotificationService.process(order, baseUrl) }

        return order
    }

    class UnauthorizedOperation : RuntimeException()
}
