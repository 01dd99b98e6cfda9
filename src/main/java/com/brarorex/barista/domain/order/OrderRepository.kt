/*
 * Spring Data JPA repository for orders, combining derived queries with JPQL ones for row locking,
 * lookup by job file and per-room counts. Extending JpaSpecificationExecutor lets the
 * Specification filters built in OrderSpecifications run against it.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.web.orders.requests.views.OrderView
import java.time.Instant
import javax.persistence.LockModeType
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.JpaSpecificationExecutor
import org.springframework.data.jpa.repository.Lock
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface OrderRepository : JpaRepository<Order, Long>, JpaSpecificationExecutor<Order> {
    /**
     * PESSIMISTIC_WRITE adds a write lock to this select that lasts until the surrounding
     * transaction ends, so callers must run inside one, as ModifyOrderService does.
     */
    @Query("select o from Order o where o.id = :id")
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    fun findOneForUpdate(@Param("id") id: Long?): Order?

    fun findByUserIdAndRoomIdOrderByStatusUpdatedDesc(userId: Long, roomId: Long): List<OrderView>

    /**
     * This finds the order whose jobFiles collection contains the given file, or returns null when
     * none does.
     */
    @Query("select o from Order o where :jobFile member of o.jobFiles")
    fun findOneWithJobFile(@Param("jobFile") jobFile: JobFile): Order?

    @Query("select count(o) from Order o where o.room = :room and o.status.type = :status")
    fun countByStatusType(@Param("room") room: Room, @Param("status") status: OrderStatusType): Long

    /**
     * The comparison is strict, so an order whose lastActivity equals the given instant is not
     * counted.
     */
    @Query("select count(o) from Order o where o.room = :room and o.status.type = :status and o.lastActivity > :lastActivity")
    fun countByStatusTypeAndLastActivityAfter(
            @Param("room") room: Room, @Param("status") status: OrderStatusType,
            @Param("lastActivity") lastActivity: Instant): Long


    /**
     * This derived count includes every order in the room, whatever its status.
     */
    fun countByRoom(room: Room): Long
}
