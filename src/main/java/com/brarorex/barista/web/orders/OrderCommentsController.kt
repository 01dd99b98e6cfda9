/*
 * An order's comments: GET /api/orders/{id}/comments lists them (operators all, the customer the
 * external ones); POST .../comments/internal (operators) and .../comments/external (operators or the
 * order's customer) add one, with a COMMENT_ADDED order notification. An operator's external comment
 * is emailed to the customer after commit, and the email's outcome is stored on the comment.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.comment.Comment
import com.brarorex.barista.domain.comment.CommentNotificationService
import com.brarorex.barista.domain.comment.CommentRepository
import com.brarorex.barista.domain.comment.CommentsService
import com.brarorex.barista.domain.order.OrderRepository
import com.brarorex.barista.domain.ordernotification.CreateOrderNotificationService
import com.brarorex.barista.domain.ordernotification.OrderNotification
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.transaction.afterCommit
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.orders.resources.CommentResource
import mu.KotlinLogging
import org.springframework.hateoas.Resources
import org.springframework.hateoas.mvc.BasicLinkBuilder
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.transaction.annotation.Transactional
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], produces = [MediaType.APPLICATION_JSON_VALUE])
class OrderCommentsController(
        private val commentsService: CommentsService,
        private val commentRepository: CommentRepository,
        private val orderRepository: OrderRepository,
        private val userRepository: UserRepository,
        private val securityContext: BaristaSecurityContext,
        private val createOrderNotificationService: CreateOrderNotificationService,
        private val commentNotificationService: CommentNotificationService
) {

    private val log = KotlinLogging.logger { }

    @GetMapping("/{id}/comments")
    fun comments(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            val comments = commentsService.findComments(id).map { CommentResource(it) }
            val self = linkTo(methodOn(OrderCommentsController::class.java).comments(id)).withSelfRel()
            ResponseEntity.ok(Resources(comments, self))
        } catch (e: CommentsService.OrderNotFound) {
            log.warn(e) { "Cannot process request." }
            ResponseEntity.notFound().build()
        } catch (e: CommentsService.UnauthorizedAccess) {
            log.warn(e) { "Cannot process request." }
            ResponseEntity.status(HttpStatus.FORBIDDEN).build()
        }
    }

    /**
     * The request is nullable only so that link builders can name this method with methodOn; a
     * POST without a body is refused by Spring before the method runs.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @PostMapping("/{id}/comments/internal", consumes = [MediaType.APPLICATION_JSON_VALUE])
    @Transactional
    fun submitInternalComment(@PathVariable id: Long, @RequestBody request: Request?): ResponseEntity<Any> =
            submit(id, request, internal = true)

    /**
     * Open to every signed-in user at the door; whether the caller may comment on this order is
     * decided in submit, since the order's owner is known only once the order is read.
     */
    @PostMapping("/{id}/comments/external", consumes = [MediaType.APPLICATION_JSON_VALUE])
    @Transactional
    fun submitExternalComment(@PathVariable id: Long, @RequestBody request: Request?): ResponseEntity<Any> =
            submit(id, request, internal = false)

    /**
     * Blank text gives 400, an unknown order 404, a customer commenting on someone else's order
     * 403; otherwise 201 with the new comment.
     */
    private fun submit(orderId: Long, request: Request?, internal: Boolean): ResponseEntity<Any> {
        val text = request?.text?.trim()
        if (text.isNullOrEmpty()) {
            return ResponseEntity.badRequest().body(grumpyResponse("Comment text must not be blank."))
        }
        val order = orderRepository.findById(orderId).orElse(null)
                ?: return ResponseEntity.notFound().build()

        val principal = securityContext.user()
        val byOperator = principal.isInRole("OPERATOR")
        if (!byOperator && order.user.id != principal.id) {
            log.warn { "Unauthorized comment on order $orderId by $principal" }
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build()
        }
        val user = userRepository.findById(principal.id)
                .orElseThrow { IllegalStateException("No user row for the signed-in $principal") }

        val comment = commentRepository.save(Comment(order = order, user = user, text = text, isInternal = internal))
        createOrderNotificationService(OrderNotification.Type.COMMENT_ADDED, order, user)

        if (byOperator && !internal) {
            // The email is sent on another thread, which reads the comment back and stores the
            // email's status on it, so it may start only once the comment is committed. The base
            // URL comes from the request being served, hence it is taken now.
            val baseUrl = BasicLinkBuilder.linkToCurrentMapping().toString()
            afterCommit { commentNotificationService.customerReceivedOperatorComment(comment, baseUrl) }
        }
        return ResponseEntity.status(HttpStatus.CREATED).body(CommentResource(comment))
    }

    /**
     * Body of a new comment.
     */
    data class Request(val text: String)
}
