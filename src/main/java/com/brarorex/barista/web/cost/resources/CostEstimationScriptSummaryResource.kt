/*
 * Exposes a cost estimation script without its content, for script lists and for the script a
 * product is assigned to. Values are read from the entity once, at construction.
 */
package com.brarorex.barista.web.cost.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimationScript
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "costEstimationScript", collectionRelation = "costEstimationScripts")
class CostEstimationScriptSummaryResource(entity: CostEstimationScript) : ResourceSupport() {

    @JsonProperty
    private val id: Long = entity.id

    @JsonProperty
    private val name: String = entity.name

    @JsonProperty
    private val description: String? = entity.description

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("description", description)
                .toString()
    }
}
