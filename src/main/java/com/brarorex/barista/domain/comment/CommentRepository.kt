/*
 * Spring Data repository for comments: order-scoped lookups, the earlier-comment query that feeds
 * notification emails, and a direct status update.
 */
package com.brarorex.barista.domain.comment

import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus
import org.springframework.data.domain.Pageable
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Modifying
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param
import org.springframework.stereotype.Repository

@Repository
interface CommentRepository : JpaRepository<Comment, Long> {

    /**
     * Derived delete of every comment belonging to the order.
     */
    fun deleteByOrderId(orderId: Long)

    /**
     * All comments, internal ones included, newest first; findExternal below returns the same list
     * without internal comments.
     */
    @Query("select c from Comment c where c.order.id = :orderId order by c.submitted desc")
    fun find(@Param("orderId") orderId: Long): List<Comment>

    @Query("select c from Comment c where c.order.id = :orderId and c.internal = false order by c.submitted desc")
    fun findExternal(@Param("orderId") orderId: Long): List<Comment>

    /**
     * SpEL reads internal, order and submitted from the comment argument; the strict "<" excludes
     * the comment itself and any comment with an equal timestamp, and the Pageable caps how many
     * come back.
     */
    @Query(
        """
        select c from Comment c
        where c.internal = :#{#comment.internal}
          and c.order = :#{#comment.order}
          and c.submitted < :#{#comment.submitted}
        order by c.submitted desc
        """
    )
    fun findPrevious(@Param("comment") comment: Comment, page: Pageable): List<Comment>

    /**
     * Bulk update run against the database directly; as a modifying query it needs a surrounding
     * transaction, which the notification service's transactional method supplies.
     */
    @Modifying
    @Query("update Comment c set c.emailNotificationStatus = :status where c.id = :id")
    fun updateEmailNotificationStatus(
        @Param("id") id: Long,
        @Param("status") status: EmailNotificationStatus
    )
}
