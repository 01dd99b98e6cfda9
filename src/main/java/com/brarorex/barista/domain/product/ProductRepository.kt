/*
 * Spring Data repository of products. Deletion is soft: a deleted product keeps its row, so orders
 * still reach it, while the room listings, counts and findOne leave it out; findById still finds it.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.room.Room
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Modifying
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param
import org.springframework.transaction.annotation.Transactional

interface ProductRepository : JpaRepository<Product, Long> {

    /**
     * The room's products that have not been deleted, by name.
     */
    @Query("select p from Product p where p.room.id = :roomId and p.deleted = false order by p.name, p.id")
    fun findByRoom(@Param("roomId") roomId: Long): List<Product>

    /**
     * Null for an unknown id and for a deleted product.
     */
    @Query("select p from Product p where p.id = :id and p.deleted = false")
    fun findOne(@Param("id") id: Long): Product?

    /**
     * Returns the number of products marked, 0 for an unknown id; deleting twice changes nothing.
     */
    @Transactional
    @Modifying
    @Query("update Product p set p.deleted = true where p.id = :id")
    fun softDelete(@Param("id") id: Long): Int

    @Query("select count(p) from Product p where p.room = :room and p.deleted = false")
    fun countNonDeleted(@Param("room") room: Room): Long
}
