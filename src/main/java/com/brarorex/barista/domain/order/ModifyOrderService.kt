/*
 * Applies a client's or operator's edit to an existing order inside one transaction. It locks the
 * order row, checks the caller may change it, deletes the job files the request removes, applies
 * the request together with the added files, re-estimates the cost, saves the order and raises a
 * MODIFIED notification. The steps run in that order so that the cost estimate and the
 * notification both see the modified order. Failures reach callers as the three nested exception
 * types.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.cost.EstimateCostService
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.jobfile.JobFileStore
import com.brarorex.barista.domain.ordernotification.CreateOrderNotificationService
import com.brarorex.barista.domain.ordernotification.OrderNotification
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.cost.EstimateCostRequest
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ModifyOrderService(
        private val repository: OrderRepository,
        private val userRepository: UserRepository,
        private val jobFileRepository: JobFileRepository,
        private val jobFileStore: JobFileStore,
        private val estimateCostService: EstimateCostService,
        private val createOrderNotificationService: CreateOrderNotificationService
) {
    private val log = KotlinLogging.logger {}

    /**
     * The lock, save and notification share this one transaction, so the row lock from
     * findOneForUpdate is held until the method returns or throws.
     */
    @Transactional
    operator fun invoke(id: Long, request: ModifyOrderRequest, principal: BaristaPrincipal): Order {
        // A pessimistic write lock makes concurrent edits of the same order wait for each other
        // instead of interleaving.
        val order = repository.findOneForUpdate(id) ?: throw OrderNotFound()

        if (!principal.isInRole("OPERATOR")) {
            // operator can modify any order, client can modify only their own orders
            if (order.user.id != principal.id) throw UnauthorizedOperation()
        }

        // invokedBy is null when the principal has no matching user row, and it is passed on to
        // modify and to the notification as it is.
        val invokedBy = userRepository.findById(principal.id).orElse(null)

        // Any non-null customOperatorOnly from a non-operator rejects the whole request before any
        // file is touched.
        if (principal.isNotInRole("OPERATOR")) {
            if (request.customOperatorOnly != null)
                throw UnauthorizedOperation()
        }

        // delete removed job files
        jobFileRepository.findAllById(request.jobFilesRemoved)
                .filter { it in order.jobFiles }
                .forEach { jobFileStore.delete(it) }

        // find added job files
        val filesAdded = jobFileRepository.findAllById(request.jobFilesAdded.map { it.id })

        // Only removed ids whose files belong to order.jobFiles are deleted, so other orders'
        // files and unknown ids are skipped. Unknown added ids are simply absent from filesAdded.
        // A failed cost estimate is only logged and leaves costEstimate null, so it never blocks
        // the edit.
        try {
            // modify order
            order.modify(request, filesAdded, invokedBy)

            // evaluate cost
            order.costEstimate = estimateCostService.runCatching { invoke(EstimateCostRequest(order)) }
                    .onFailure { log.warn { "Cost estimation failed. Details: ${it.message ?: it}" } }
                    .getOrNull()

            // persist
            repository.save(order)

            // create notification
            createOrderNotificationService.invoke(OrderNotification.Type.MODIFIED, order, invokedBy)

            return order
        } catch (e: InvalidOrderException) {
            // The original InvalidOrderException is dropped, and callers see only InvalidRequest.
            throw InvalidRequest()
        }
    }

    /**
     * These exceptions carry no message, so callers tell failures apart by type alone.
     */
    class OrderNotFound : RuntimeException()
    class InvalidRequest : RuntimeException()
    class UnauthorizedOperation : RuntimeException()
}
