/*
 * Reads and bulk-updates order notifications through JPQL queries that reach a notification's room
 * through its order. The find overloads return one page for a room, optionally filtered by status,
 * while the change methods write status straight to the database.
 */
package com.brarorex.barista.domain.ordernotification

import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Modifying
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface OrderNotificationRepository : JpaRepository<OrderNotification, Long> {

    @Query("select n from OrderNotification n where n.order.room.id = :roomId")
    fun find(@Param("roomId") roomId: Long, page: Pageable): Page<OrderNotification>

    @Query("select n from OrderNotification n where n.order.room.id = :roomId and n.status = :status")
    fun find(@Param("roomId") roomId: Long, @Param("status") status: OrderNotification.Status, page: Pageable): Page<OrderNotification>

    /**
     * Pending entity changes are flushed before this update runs. The persistence context is then
     * cleared so that notifications already loaded do not keep their old status.
     */
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update OrderNotification n set n.status = :status where n.id = :id")
    fun changeStatus(@Param("id") id: Long, @Param("status") status: OrderNotification.Status)

    /**
     * Every notification whose order belongs to the room is updated. A room with no orders changes
     * nothing.
     */
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("""
        update OrderNotification n set n.status = :status
        where n.order in (select o from Order o where o.room.id = :roomId)
        """)
    fun changeStatusByRoom(@Param("roomId") roomId: Long, @Param("status") status: OrderNotification.Status)

    /**
     * Derived delete that matches on the id of the notification's order.
     */
    fun deleteByOrderId(orderId: Long)
}
