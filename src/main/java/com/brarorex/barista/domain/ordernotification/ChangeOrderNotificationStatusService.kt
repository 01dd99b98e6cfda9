/*
 * Sets the status of a single order notification, found by id, inside a transaction. The whole
 * update is delegated to the repository's changeStatus, using the status carried by the web
 * request.
 */
package com.brarorex.barista.domain.ordernotification

import com.brarorex.barista.web.ordernotifications.ChangeOrderNotificationStatusController
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ChangeOrderNotificationStatusService(private val repository: OrderNotificationRepository) {

    @Transactional
    operator fun invoke(id: Long, request: ChangeOrderNotificationStatusController.Request) {
        repository.changeStatus(id, request.status)
    }

    class RoomNotFound: RuntimeException()
}
