/*
 * Lists one page of a room's orders, narrowed by the optional keyword, status, product and date
 * range filters that OrderSpecifications turns into one query. A status id that matches no stored
 * status is refused with OrderStatusNotFoundException instead of yielding an empty page.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.orderstatus.OrderStatusNotFoundException
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class OrdersService(
        private val orderRepository: OrderRepository,
        private val orderStatusRepository: OrderStatusRepository
) {

    @Transactional(readOnly = true)
    @Throws(OrderStatusNotFoundException::class)
    fun process(
            roomId: Long,
            keyword: String?,
            statusId: Long?,
            productId: Long?,
            dateRange: OrderDateRangeFilter?,
            pageable: Pageable
    ): Page<Order> {
        val status = statusId?.let { id ->
            orderStatusRepository.findById(id).orElseThrow { OrderStatusNotFoundException(id) }
        }
        return orderRepository.findAll(OrderSpecifications.matches(roomId, keyword, status, productId, dateRange), pageable)
    }
}
