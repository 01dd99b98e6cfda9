/*
 * Creates a cost estimation script in a room from an operator's request: the request is checked,
 * the room looked up, and the new script saved and returned.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.web.cost.SubmitCostEstimationScriptRequest
import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class SubmitCostEstimationScriptService(private val costEstimationScriptRepository: CostEstimationScriptRepository,
                                        private val roomRepository: RoomRepository) {

    private val log = KotlinLogging.logger {}

    /**
     * An invalid request fails before the room is looked up; the name is trimmed.
     */
    @Transactional
    @Throws(SubmitCostEstimationScriptRequest.InvalidRequest::class, RoomNotFoundException::class)
    operator fun invoke(request: SubmitCostEstimationScriptRequest, roomId: Long): CostEstimationScript {
        request.validate()
        val room = roomRepository.find(roomId) ?: throw RoomNotFoundException("Room not found with id = $roomId")
        val script = CostEstimationScript(
                room = room,
                name = request.name!!.trim(),
                description = request.description,
                content = request.content!!
        )
        return costEstimationScriptRepository.save(script).also {
            log.info { "Cost estimation script created: $it" }
        }
    }
}
