/*
 * Sends the customer email for an order that has moved to in-progress or completed. statusUpdated
 * runs asynchronously and chooses the room's notification settings from the order's status type.
 * It builds template data with the customer, room and product names and two customer links, then
 * passes these with the user's email to SendEmailNotificationService. Any failure is logged and
 * rethrown.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.emailnotification.SendEmailNotificationService
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import mu.KotlinLogging
import org.springframework.scheduling.annotation.Async
import org.springframework.stereotype.Service

@Service
class OrderStatusUpdatedNotificationService(
    private val sendEmailNotificationService: SendEmailNotificationService,
    private val linkGeneratorService: LinkGeneratorService

) {
    private val log = KotlinLogging.logger {}

    @Async
    fun statusUpdated(order: Order, baseUrl: String) {
        // The settings lookup runs inside this try as an argument, so an unsupported status is
        // logged here like a send failure.
        try {
            sendEmailNotificationService.process(
                order.user.email,
                order.emailNotificationSettings(),
                templateData(order, baseUrl)
            )
        } catch (e: Exception) {
            log.error(e) { "Failed to send order status updated notification" }
            // Rethrown after logging so the failure still reaches Spring's async exception
            // handling instead of being swallowed.
            throw e
        }
    }

    fun templateData(order: Order, baseUrl: String): Map<String, String> = mapOf(
        "customerName" to order.user.displayName,
        "roomName" to order.room.name,
        "productName" to order.product.name,
        "homeLink" to linkGeneratorService.getLink(UserType.CUSTOMER, baseUrl, "/customer"),
        "orderLink" to linkGeneratorService.getLink(UserType.CUSTOMER, baseUrl, "/customer/rooms/${order.room.id}/orders/${order.id}")
    ).also {
        log.debug { "Order status updated template data: $it" }
    }

    /**
     * Only InProgress and Completed have a matching email type; every other status throws
     * IllegalArgumentException.
     */
    private fun Order.emailNotificationSettings(): EmailNotificationSettings =
        when (status.type) {
            OrderStatusType.InProgress -> room.notificationSettings(EmailNotificationType.CUSTOMER_ORDER_STATUS_IN_PROGRESS)
            OrderStatusType.Completed -> room.notificationSettings(EmailNotificationType.CUSTOMER_ORDER_STATUS_COMPLETED)
            else -> throw IllegalArgumentException("Status ${status.type} is not supported.")
        }
}
