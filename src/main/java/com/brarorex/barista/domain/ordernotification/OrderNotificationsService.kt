/*
 * Returns a room's newest order notifications, capped at a configured limit. Both invoke overloads
 * send the same first-page request to the repository, and one of them adds a status filter.
 */
package com.brarorex.barista.domain.ordernotification

import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.data.domain.Page
import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Sort
import org.springframework.stereotype.Service

@Service
class OrderNotificationsService(
    private val applicationSettings: ApplicationSettings,
    private val repository: OrderNotificationRepository
) {

    /**
     * Descending createdOn puts the newest notifications first, so the single page holds the
     * latest ones.
     */
    private val sort: Sort = Sort.by(Sort.Direction.DESC, "createdOn")

    operator fun invoke(roomId: Long, status: OrderNotification.Status): Page<OrderNotification> {
        return repository.find(roomId, status, page())
    }

    operator fun invoke(roomId: Long): Page<OrderNotification> {
        return repository.find(roomId, page())
    }

    private fun page(): PageRequest {
        // This always asks for page 0, so a limit of 5 returns at most the five newest.
        // PageRequest.of rejects a limit below 1.
        return PageRequest.of(0, applicationSettings.orderNotifications.limit, sort)
    }
}
