/*
 * Persistent product that belongs to a room and may be tied to a cost estimation script. Its
 * definition is kept as raw JSON in definitionJson and mirrored as a parsed ProductDefinition.
 * parseDefinition keeps the two in step after loading, after creation from a submit request and
 * after modify. ProductDefinition.of normalises the image and combines the attachment inputs.
 */
package com.brarorex.barista.domain.product

import com.fasterxml.jackson.annotation.JsonCreator
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.web.products.ModifyProductRequest
import com.brarorex.barista.web.products.SubmitProductRequest
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.ManyToOne
import javax.persistence.PostLoad
import kotlin.jvm.JvmStatic

@Entity
class Product : BaristaEntity {

    @ManyToOne
    lateinit var room: com.brarorex.barista.domain.room.Room
        private set

    @ManyToOne
    var costEstimationScript: com.brarorex.barista.domain.cost.CostEstimationScript? = null
        private set

    @Basic
    lateinit var name: String
        private set

    @Basic
    var description: String? = null
        private set

    @Basic
    var deleted: Boolean = false
        private set

    /**
     * Stored in the definition column; definition is parsed from it.
     */
    @Suppress("JpaAttributeTypeInspection")
    @Column(name = "definition")
    var definitionJson: String? = null

    /**
     * Not stored itself; parseDefinition rebuilds it from definitionJson.
     */
    @Transient
    lateinit var definition: ProductDefinition
        private set

    /**
     * definition is not derived from definitionJson here: a null definition becomes
     * ProductDefinition() even when JSON is passed.
     */
    constructor(room: com.brarorex.barista.domain.room.Room,
                costEstimationScript: com.brarorex.barista.domain.cost.CostEstimationScript? = null,
                name: String,
                description: String?,
                definitionJson: String? = null,
                definition: ProductDefinition? = null) : super() {
        this.room = room
        this.costEstimationScript = costEstimationScript
        this.name = name
        this.description = description
        this.definitionJson = definitionJson
        this.definition = definition ?: ProductDefinition()
    }

    /**
     * The name is trimmed, so "  Poster " becomes "Poster". The parse afterwards replaces the
     * default definition set by the constructor it calls.
     */
    constructor(request: SubmitProductRequest, room: com.brarorex.barista.domain.room.Room) : this(
            room,
            null,
            request.name.trim(),
            request.description,
            request.definition) {
        this.parseDefinition()
    }

    /**
     * Used by JPA; the provider fills the lateinit fields, and parseDefinition sets definition
     * after load.
     */
    constructor() : super()

    @PostLoad
    private fun parseDefinition() {
        // Null JSON gives the defaults from ProductDefinition.of(), such as DRAFT visibility.
        definition = definitionJson?.let {
            ProductDefinitionParser().invoke(it)
        } ?: ProductDefinition.of()
    }


    /**
     * No room check happens here; ApplyCostEstimationScriptToProductsService checks the room
     * before calling. Null clears the script.
     */
    fun updateCostEstimationScript(costEstimationScript: com.brarorex.barista.domain.cost.CostEstimationScript?) {
        this.costEstimationScript = costEstimationScript
    }

    /**
     * Room, script and deleted stay unchanged, while the whole definition JSON is replaced and
     * parsed again.
     */
    fun modify(request: ModifyProductRequest) {
        this.name = request.name.trim()
        this.description = request.description
        this.definitionJson = request.definition
        parseDefinition()
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("description", description)
                .add("definitionJson", definitionJson)
                .add("definition", definition)
                .add("deleted", deleted)
                .toString()
    }

    data class ProductDefinition(
            val name: String? = null,
            val image: String? = null,
            val productVisibility: ProductVisibility = ProductVisibility.DRAFT,
            val orderAttachments: OrderAttachments? = null,
            val attributes: ProductAttributes? = null) {

        companion object {
            /**
             * Used by Jackson to build definitions. allowPhysicalDocument is not kept as a field;
             * it is passed with orderAttachments to orderAttachments, which decides the stored
             * value.
             */
            @JvmStatic
            @JsonCreator
            fun of(
                    name: String? = null,
                    image: String? = null,
                    productVisibility: ProductVisibility = ProductVisibility.DRAFT,
                    allowPhysicalDocument: Boolean? = null,
                    orderAttachments: OrderAttachments? = null,
                    attributes: ProductAttributes? = null): ProductDefinition {

                return ProductDefinition(
                        name = name,
                        image = (image ?: "").trimEnd().let { if (it.isEmpty()) null else it },
                        productVisibility = productVisibility,
                        orderAttachments = orderAttachments(orderAttachments, allowPhysicalDocument),
                        attributes = attributes
                )
            }
        }
    }
}
