/*
 * Builds the room list shown to a user by filtering rooms on the caller's role and pairing each
 * one with its published and draft product counts and a configuration-error flag. roomsOverview is
 * the entry point, and roomOverview does the lookups for each room, so every listed room costs
 * several repository and importer queries.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import com.brarorex.barista.domain.product.ProductsPublishedService
import com.brarorex.barista.domain.room.Room.Type.SANDBOX
import com.brarorex.barista.security.BaristaPrincipal
import org.springframework.stereotype.Service

@Service
class RoomsOverviewService(
    private val roomRepository: RoomRepository,
    private val roomDetailsRepository: RoomDetailsRepository,
    private val publishedProductsService: ProductsPublishedService,
    private val orderStatusImporter: OrderStatusImporter,
    private val deliveryOptionsImporter: DeliveryOptionsImporter
) {

    
    /**
     * The result keeps the order returned by roomRepository.find(), since filter and map preserve
     * order.
     */
    fun roomsOverview(principal: BaristaPrincipal): List<RoomOverview> {
        // Sandbox rooms are only visible to operators
        return roomRepository.find()
                .filter { principal.isInRole("OPERATOR") || it.type != SANDBOX }
                .map { roomOverview(it) }
    }

    private fun roomOverview(room: Room): RoomOverview {
        // The room is flagged if any one of the three sources reports import errors, and || stops
        // at the first true, so later checks are skipped.
        val hasConfigurationErrors = orderStatusImporter.hasImportErrors(room.id)
                || deliveryOptionsImporter.hasImportErrors(room.id)
                || roomDetailsRepository.hasImportErrors(room.id)
        val published = publishedProductsService.countPublished(room.id)
        val drafts = publishedProductsService.countDrafts(room.id)

        return RoomOverview(
                room,
                published,
                drafts,
                hasConfigurationErrors
        )
    }
}
