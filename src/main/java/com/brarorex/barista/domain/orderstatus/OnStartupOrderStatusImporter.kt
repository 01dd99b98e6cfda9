/*
 * At startup, runs the order status import once for every room the room repository returns.
 */
package com.brarorex.barista.domain.orderstatus

import com.brarorex.barista.domain.room.RoomRepository
import javax.annotation.PostConstruct
import org.springframework.stereotype.Component

@Component
class OnStartupOrderStatusImporter(
    private val roomRepository: RoomRepository,
    private val orderStatusImporter: OrderStatusImporter
) {

    /**
     * Runs after injection, and an exception from any room's import fails this bean's creation.
     */
    @PostConstruct
    fun importAll() {
        roomRepository.find().forEach { orderStatusImporter.importFor(it) }
    }
}
