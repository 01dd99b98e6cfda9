/*
 * Spring Data repository for workflow statuses: all of a room's statuses, deleted ones included,
 * in workflow order; the status a new order starts in; and the count of active statuses.
 */
package com.brarorex.barista.domain.orderstatus

import com.brarorex.barista.domain.room.Room
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface OrderStatusRepository : JpaRepository<OrderStatus, Long> {

    @Query("select s from OrderStatus s where s.room.id = :roomId order by s.position, s.id")
    fun findByRoom(@Param("roomId") roomId: Long): List<OrderStatus>

    /**
     * The first active New status of the room in workflow order. The importer numbers active
     * statuses 1, 2, 3..., so the lowest position is held by one status only. The type is bound
     * through SpEL, since HQL resolves only upper-case Java constants written in the query.
     */
    @Query(
        """
        select s from OrderStatus s
        where s.room.id = :roomId
          and s.isDeleted = false
          and s.type = :#{T(com.brarorex.barista.domain.orderstatus.OrderStatusType).New}
          and s.position = (
            select min(d.position) from OrderStatus d
            where d.room.id = :roomId
              and d.isDeleted = false
              and d.type = :#{T(com.brarorex.barista.domain.orderstatus.OrderStatusType).New}
          )
        """
    )
    fun findDefault(@Param("roomId") roomId: Long): OrderStatus

    @Query("select count(s) from OrderStatus s where s.room = :room and s.isDeleted = false")
    fun countNonDeleted(@Param("room") room: Room): Long
}
