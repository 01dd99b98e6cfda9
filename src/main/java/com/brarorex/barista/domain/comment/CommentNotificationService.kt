/*
 * Emails an order's customer when an external comment is added to it, then records how the send
 * went. customerReceivedOperatorComment runs asynchronously in a transaction: it fetches up to
 * three earlier comments, builds the template data, passes the customer's email and the room's
 * settings for this notification type to SendEmailNotificationService, and stores the returned
 * status. templateData gathers names, comment snapshots, links and Gravatar hashes for the email
 * template.
 */
package com.brarorex.barista.domain.comment

import com.brarorex.barista.domain.emailnotification.SendEmailNotificationService
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.order.LinkGeneratorService
import com.brarorex.barista.domain.order.UserType
import mu.KotlinLogging
import org.springframework.data.domain.PageRequest
import org.springframework.scheduling.annotation.Async
import org.springframework.scheduling.annotation.AsyncResult
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import org.springframework.util.Assert
import java.util.concurrent.Future

@Service
open class CommentNotificationService(

    private val sendEmailNotificationService: SendEmailNotificationService,

    private val commentRepository: CommentRepository,

    private val linkGeneratorService: LinkGeneratorService
) {

    private val log = KotlinLogging.logger {}

    @Async
    @Transactional
    open fun customerReceivedOperatorComment(comment: Comment, baseUrl: String): Future<Comment> {
        try {
            // An internal comment fails this check; the exception is caught below, logged and
            // rethrown, so no email is sent for it.
            Assert.isTrue(!comment.isInternal, "comment must be external")

            // Page 0 of size 3, combined with findPrevious's newest-first ordering, gives at most
            // the three latest comments before this one on the same order with the same internal
            // flag.
            val previousComments = commentRepository.findPrevious(comment, PageRequest.of(0, 3))

            val status = sendEmailNotificationService.process(
                comment.order.user.email,
                comment.order.room.notificationSettings(EmailNotificationType.CUSTOMER_RECEIVED_OPERATOR_COMMENT),
                templateData(comment, previousComments, baseUrl)
            )

            // The instance handed back in the Future and the database row are updated separately,
            // the row by the bulk update query below.
            comment.updateEmailNotificationStatus(status)

            commentRepository.updateEmailNotificationStatus(comment.id, status)

            return AsyncResult(comment)
        } catch (e: Throwable) {
            log.error(e) {
                "Failed to send the operator comment notification to the customer"
            }
            // Rethrowing lets the failure reach whoever waits on the returned Future.
            throw e
        }
    }

    open fun templateData(
        comment: Comment,
        previousComments: List<Comment>,
        baseUrl: String
    ): Map<String, Any?> {
        // For room 4 and order 17 the order path becomes
        // "/customer/rooms/4/orders/17#comments-reply" before getLink combines it with baseUrl;
        // the gravatar entry is null when the commenter has no email.
        val data = mapOf(
            "customerName" to comment.order.user.displayName,
            "roomName" to comment.order.room.name,
            "productName" to comment.order.product.name,
            "comment" to CommentData(comment),
            "previousComments" to previousComments.map { CommentData(it) },
            "homeLink" to linkGeneratorService.getLink(UserType.CUSTOMER, baseUrl, "/customer"),
            "orderLink" to linkGeneratorService.getLink(
                UserType.CUSTOMER, baseUrl, "/customer/rooms/%d/orders/%d#comments-reply"
                    .format(comment.order.room.id, comment.order.id)
            ),
            "commentedByGravatar" to comment.user.email?.let { gravatarHash(it) }
        )
        log.debug {
            "Comment notification template data: $data"
        }
        return data
    }

    /**
     * Snapshot of one comment for the template, with the submit time rendered by localDateTime.
     */
    data class CommentData(
        val text: String,
        val createdOn: String,
        val createdBy: String,
        val createdByGravatar: String? = null
    ) {
        constructor(comment: Comment) :
                this(
                    comment.text,
                    localDateTime(comment.submitted),
                    comment.user.displayName,
                    comment.user.email?.let { gravatarHash(it) })
    }
}
