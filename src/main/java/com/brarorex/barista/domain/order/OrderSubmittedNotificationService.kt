/*
 * Sends the customer email for a newly submitted order. process runs asynchronously and always
 * uses the room's CUSTOMER_ORDER_SUBMITTED settings. The template data matches the status-updated
 * email, so both templates can share the same keys.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.emailnotification.SendEmailNotificationService
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import mu.KotlinLogging
import org.springframework.scheduling.annotation.Async
import org.springframework.stereotype.Service

@Service
class OrderSubmittedNotificationService(
    private val sendEmailNotificationService: SendEmailNotificationService,
    private val linkGeneratorService: LinkGeneratorService
) {
    private val log = KotlinLogging.logger {}

    @Async
    fun process(order: Order, baseUrl: String) {
        try {
            sendEmailNotificationService.process(
                order.user.email,
                order.room.notificationSettings(EmailNotificationType.CUSTOMER_ORDER_SUBMITTED),
                templateData(order, baseUrl)
            )
        } catch (e: Exception) {
            // Logged and rethrown so the async caller's handler also sees the error.
            log.error(e) { "Failed to send order submitted notification" }
            throw e
        }
    }

    /**
     * Both links are built for the CUSTOMER user type. For room 3 and order 7, the order path
     * passed to getLink is "/customer/rooms/3/orders/7".
     */
    fun templateData(order: Order, baseUrl: String): Map<String, String> =
        mapOf(
            "customerName" to order.user.displayName,
            "roomName" to order.room.name,
            "productName" to order.product.name,
            "homeLink" to linkGeneratorService.getLink(UserType.CUSTOMER, baseUrl, "/customer"),
            "orderLink" to linkGeneratorService.getLink(UserType.CUSTOMER, baseUrl, "/customer/rooms/${order.room.id}/orders/${order.id}")
        ).also {
            log.debug { "Order submitted template data: $it" }
        }
}
