/*
 * Converts RoomOverview values into RoomResource objects, each with a self link built from
 * RoomsController's mapping and the room id, for example /api/rooms/7 for id 7. RoomsController
 * takes it as a handler argument, so Spring MVC builds it with its no-argument constructor.
 */
package com.brarorex.barista.web.room.resources

import com.brarorex.barista.domain.room.RoomOverview
import com.brarorex.barista.web.room.RoomsController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport

class RoomResourceAssembler : IdentifiableResourceAssemblerSupport<RoomOverview, RoomResource>(
    RoomsController::class.java,
    RoomResource::class.java
) {
    /**
     * Required because the resource has no no-argument constructor for the base class to call.
     */
    override fun instantiateResource(entity: RoomOverview): RoomResource =
        RoomResource(entity)

    /**
     * createResource calls instantiateResource, then adds the self link from the overview's id.
     */
    override fun toResource(entity: RoomOverview): RoomResource =
        createResource(entity)
}
