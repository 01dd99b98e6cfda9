/*
 * Builds the client-facing view of a product by combining the entity's own fields with settings
 * read from its parsed definition. The description is converted from Markdown to HTML, visibility
 * and attachment settings are copied as they are, and attributes are wrapped in
 * ProductAttributesResource, which receives the principal so it can leave out operator-only custom
 * fields. All values are fixed at construction, and @Relation makes collections embed under
 * "products".
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.OrderAttachments
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.ProductVisibility
import com.brarorex.barista.domain.product.parser.MarkdownConverter
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.cost.resources.CostEstimationScriptSummaryResource
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "product", collectionRelation = "products")
class ProductResource(entity: Product, principal: BaristaPrincipal) : ResourceSupport() {


    /**
     * The type is inferred from entity.id, so it follows whatever id type Product declares.
     */
    @JsonProperty
    private val id = entity.id

    @JsonProperty
    private val name: String = entity.name

    /**
     * A fresh converter is made for each resource; a null description is left null and never
     * reaches the converter.
     */
    @JsonProperty
    private val description: String? = entity.description?.let { MarkdownConverter().toHtml(it) }

    @JsonProperty
    private val productVisibility: ProductVisibility = entity.definition.productVisibility

    @JsonProperty
    private val orderAttachments: OrderAttachments = entity.definition.orderAttachments ?: OrderAttachments()

    /**
     * Null when the definition has no attributes; otherwise the principal is forwarded so
     * role-based filtering happens inside the attributes resource.
     */
    @JsonProperty
    private val attributes: ProductAttributesResource? = entity.definition.attributes?.let {  ProductAttributesResource(it, principal) }

    /**
     * Only a summary resource of the linked script is exposed, and it stays null when the product
     * has none.
     */
    @JsonProperty
    private val costEstimationScript: CostEstimationScriptSummaryResource? = entity.costEstimationScript?.let {  CostEstimationScriptSummaryResource(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this).add("id", id)
                .add("name", name)
                .add("description", description)
                .add("productVisibility", productVisibility)
                .add("orderAttachments", orderAttachments)
                .add("attributes", attributes)
                .add("costEstimationScript", costEstimationScript).toString()
    }
}
