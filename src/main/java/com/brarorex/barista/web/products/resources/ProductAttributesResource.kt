/*
 * Builds the JSON view of a product's attribute definitions, taking the always-present definitions
 * as they are and wrapping each optional section in its own resource type only when the domain
 * value is non-null. Every field is computed once, during construction, from the given
 * ProductAttributes, so a later change to the domain object is not reflected here. The principal
 * is read only to decide whether the operator-only custom definition is included. Jackson
 * serializes the private fields because each carries @JsonProperty, and a section absent in the
 * domain stays null here.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.ProductAttributes
import com.brarorex.barista.domain.product.attributes.ColorDefinition
import com.brarorex.barista.domain.product.attributes.CopiesDefinition
import com.brarorex.barista.domain.product.attributes.DueDefinition
import com.brarorex.barista.domain.product.attributes.MaterialDefinition
import com.brarorex.barista.domain.product.attributes.PaperStockDefinition
import com.brarorex.barista.domain.product.attributes.PrintOnBothSidesDefinition
import com.brarorex.barista.domain.product.attributes.ProofRequiredDefinition
import com.brarorex.barista.security.BaristaPrincipal
import org.springframework.hateoas.ResourceSupport

class ProductAttributesResource(attributes: ProductAttributes, principal: BaristaPrincipal) : ResourceSupport() {

    @JsonProperty
    private val due: DueDefinition = attributes.due

    @JsonProperty
    private val copies: CopiesDefinition = attributes.copies

    @JsonProperty
    private val color: ColorDefinition = attributes.color

    @JsonProperty
    private val printOnBothSides: PrintOnBothSidesDefinition = attributes.printOnBothSides

    @JsonProperty
    private val paperStock: PaperStockDefinition = attributes.paperStock

    /**
     * Collating, cutting, hole punching, folding and laminating all share the
     * SimpleOptionsResource shape, a list of named options, so they serialize identically.
     */
    @JsonProperty
    private val collating: SimpleOptionsResource? = attributes.collating?.let { SimpleOptionsResource(it) }

    @JsonProperty
    private val frontCover: FrontCoverResource? = attributes.frontCover?.let { FrontCoverResource(it) }

    @JsonProperty
    private val backCover: BackCoverResource? = attributes.backCover?.let { BackCoverResource(it) }

    @JsonProperty
    private val binding: BindingResource? = attributes.binding?.let { BindingResource(it) }


    @JsonProperty
    private val cutting: SimpleOptionsResource? = attributes.cutting?.let { SimpleOptionsResource(it) }

    @JsonProperty
    private val holePunching: SimpleOptionsResource? = attributes.holePunching?.let { SimpleOptionsResource(it) }

    @JsonProperty
    private val folding: SimpleOptionsResource? = attributes.folding?.let { SimpleOptionsResource(it) }

    @JsonProperty
    private val packaging: PackagingResource? = attributes.packaging?.let { PackagingResource(it) }

    @JsonProperty
    private val laminating: SimpleOptionsResource? = attributes.laminating?.let { SimpleOptionsResource(it) }

    @JsonProperty
    private val proofRequired: ProofRequiredDefinition = attributes.proofRequired

    @JsonProperty
    private val material: MaterialDefinition = attributes.material

    @JsonProperty
    private val custom: CustomDefinitionResource? = attributes.custom?.let { CustomDefinitionResource(it) }

    /**
     * Kotlin runs property initializers in declaration order, and this one calls a member function
     * mid-construction; that is only sound because the function reads its arguments and no other
     * fields of this object.
     */
    @JsonProperty
    private val customOperatorOnly: CustomDefinitionResource? = customOperatorOnly(attributes, principal)

    // Operator-only custom fields are exposed to operators only.
    private fun customOperatorOnly(attributes: ProductAttributes, principal: BaristaPrincipal): CustomDefinitionResource? {
        // The result is null both for a non-operator and for an operator whose product has no
        // operator-only definition, so the serialized output does not tell the two cases apart.
        return if (principal.isInRole("OPERATOR")) {
            attributes.customOperatorOnly?.let { CustomDefinitionResource(it) }
        } else null
    }

    /**
     * Lists every serialized field in declaration order; customOperatorOnly shows the already
     * filtered value, so the output never reveals operator-only data to a non-operator.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("due", due)
                .add("copies", copies)
                .add("color", color)
                .add("printOnBothSides", printOnBothSides)
                .add("paperStock", paperStock)
                .add("collating", collating)
                .add("frontCover", frontCover)
                .add("backCover", backCover)
                .add("binding", binding)
                .add("cutting", cutting)
                .add("holePunching", holePunching)
                .add("folding", folding)
                .add("packaging", packaging)
                .add("laminating", laminating)
                .add("proofRequired", proofRequired)
                .add("material", material)
                .add("custom", custom)
                .add("customOperatorOnly", customOperatorOnly)
                .toString()
    }


}
