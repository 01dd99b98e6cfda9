/*
 * Exposes a cost estimation script with its content as a HATEOAS resource. Values are read from
 * the entity once, at construction; the assembler adds the self link.
 */
package com.brarorex.barista.web.cost.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimationScript
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "costEstimationScript", collectionRelation = "costEstimationScripts")
class CostEstimationScriptResource(entity: CostEstimationScript) : ResourceSupport() {

    @JsonProperty
    private val id: Long = entity.id

    @JsonProperty
    private val name: String = entity.name

    @JsonProperty
    private val description: String? = entity.description

    @JsonProperty
    private val content: String = entity.content

    /**
     * Leaves out the content and the links.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("description", description)
                .toString()
    }
}
