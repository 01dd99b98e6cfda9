/*
 * Creates a product in a room within one transaction, checking the request, then that the room
 * exists, then a product cap, before saving and returning the new Product; each failed check
 * throws one of the nested exceptions.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.web.products.SubmitProductRequest
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class SubmitProductService(
        private val productRepository: ProductRepository,
        private val roomRepository: RoomRepository) {

    @Transactional
    operator fun invoke(roomId: Long, request: SubmitProductRequest): Product {
        if (request.isNotValid()) throw InvalidRequest()
        val room = roomRepository.find(roomId) ?: throw RoomNotFound()
        // The count is taken before saving, so a published mini room with 4 non-deleted products
        // accepts a fifth and one with 5 is rejected; other room types are never capped here.
        if (room.type == Room.Type.PUBLISHED_MINI_ROOM && productRepository.countNonDeleted(room) >= 5) {
            throw MiniRoomProductsLimitReached()
        }
        return productRepository.save(Product(request, room))
    }

    class InvalidRequest : RuntimeException()
    class MiniRoomProductsLimitReached : RuntimeException()
    class RoomNotFound : RuntimeException()
}
