/*
 * Spring Data repository for cost estimation scripts: a room's scripts in a given order, and the
 * product checks that guard a script's deletion.
 */
package com.brarorex.barista.domain.cost

import org.springframework.data.domain.Sort
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Modifying
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param
import org.springframework.stereotype.Repository

@Repository
interface CostEstimationScriptRepository : JpaRepository<CostEstimationScript, Long> {

    /**
     * Derived query on room.id; an unknown room gives an empty list.
     */
    fun findByRoomId(roomId: Long, sort: Sort): List<CostEstimationScript>

    /**
     * Counts the products, deleted ones left out, that the script is assigned to.
     */
    @Query("select count(p) from Product p where p.costEstimationScript.id = :id and p.deleted = false")
    fun countProductsUsing(@Param("id") id: Long): Long

    /**
     * Detaches the script from deleted products, whose rows stay and would otherwise keep
     * referencing it. A bulk update: it needs a surrounding transaction.
     */
    @Modifying
    @Query("update Product p set p.costEstimationScript = null where p.costEstimationScript.id = :id and p.deleted = true")
    fun detachFromDeletedProducts(@Param("id") id: Long): Int
}
