/*
 * Sets the status of every order notification belonging to a room in one transactional repository
 * update.
 */
package com.brarorex.barista.domain.ordernotification

import com.brarorex.barista.web.ordernotifications.ChangeOrderNotificationsStatusController
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ChangeOrderNotificationsStatusService(private val repository: OrderNotificationRepository) {
    @Transactional
    @Synchronized
    operator fun invoke(roomId: Long, request: ChangeOrderNotificationsStatusController.Request) {
        repository.changeStatusByRoom(roomId, request.status)
    }
}
