/*
 * The attribute definitions of a product, read from the "attributes" object of its definition
 * JSON. Due date, copies, colour, print on both sides, paper stock, proof required and material are
 * always present, hidden unless the definition makes them visible; the other attributes are offered
 * only when the definition names them. Each definition checks itself in its own JSON factory.
 */
package com.brarorex.barista.domain.product

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.attributes.BackCoverDefinition
import com.brarorex.barista.domain.product.attributes.BindingDefinition
import com.brarorex.barista.domain.product.attributes.ColorDefinition
import com.brarorex.barista.domain.product.attributes.CopiesDefinition
import com.brarorex.barista.domain.product.attributes.CustomDefinition
import com.brarorex.barista.domain.product.attributes.DueDefinition
import com.brarorex.barista.domain.product.attributes.FrontCoverDefinition
import com.brarorex.barista.domain.product.attributes.MaterialDefinition
import com.brarorex.barista.domain.product.attributes.PackagingDefinition
import com.brarorex.barista.domain.product.attributes.PaperStockDefinition
import com.brarorex.barista.domain.product.attributes.PrintOnBothSidesDefinition
import com.brarorex.barista.domain.product.attributes.ProofRequiredDefinition
import com.brarorex.barista.domain.product.attributes.SimpleOptionsDefinition

/**
 * Holds one definition per product attribute. The seven always-present attributes are non-null,
 * while a null optional attribute means customers are not offered it. Direct construction applies
 * the defaults only when an argument is left out, so parsed JSON goes through of, which also turns
 * an explicit null into the default. Data class equality compares all eighteen fields.
 */
data class ProductAttributes(
        val due: DueDefinition = DueDefinition(),
        val copies: CopiesDefinition = CopiesDefinition(),
        val color: ColorDefinition = ColorDefinition(),
        val printOnBothSides: PrintOnBothSidesDefinition = PrintOnBothSidesDefinition(),
        val paperStock: PaperStockDefinition = PaperStockDefinition(),
        val collating: SimpleOptionsDefinition? = null,
        val frontCover: FrontCoverDefinition? = null,
        val backCover: BackCoverDefinition? = null,
        val binding: BindingDefinition? = null,
        val cutting: SimpleOptionsDefinition? = null,
        val holePunching: SimpleOptionsDefinition? = null,
        val folding: SimpleOptionsDefinition? = null,
        val packaging: PackagingDefinition? = null,
        val laminating: SimpleOptionsDefinition? = null,
        val proofRequired: ProofRequiredDefinition = ProofRequiredDefinition(),
        val material: MaterialDefinition = MaterialDefinition(),
        val custom: CustomDefinition? = null,
        val customOperatorOnly: CustomDefinition? = null) {

    /**
     * Jackson calls the static of as the creator. By the time it runs, each nested definition has
     * already been built by its own validating factory. A rule broken inside any attribute
     * therefore fails the parse before any ProductAttributes instance exists.
     */
    companion object {
        /**
         * A null always-present definition (absent or JSON null) becomes its hidden default.
         */
        @JvmStatic
        @JsonCreator
        fun of(
                due: DueDefinition? = null,
                copies: CopiesDefinition? = null,
                color: ColorDefinition? = null,
                printOnBothSides: PrintOnBothSidesDefinition? = null,
                paperStock: PaperStockDefinition? = null,
                collating: SimpleOptionsDefinition? = null,
                frontCover: FrontCoverDefinition? = null,
                backCover: BackCoverDefinition? = null,
                binding: BindingDefinition? = null,
                cutting: SimpleOptionsDefinition? = null,
                holePunching: SimpleOptionsDefinition? = null,
                folding: SimpleOptionsDefinition? = null,
                packaging: PackagingDefinition? = null,
                laminating: SimpleOptionsDefinition? = null,
                proofRequired: ProofRequiredDefinition? = null,
                material: MaterialDefinition? = null,
                custom: CustomDefinition? = null,
                customOperatorOnly: CustomDefinition? = null): ProductAttributes {

            // Only the seven always-present attributes fall back to a default; the eleven optional
            // ones pass through unchanged, null included. For example,
            // {"copies":{"visible":true},"binding":null} gives visible copies and no binding. Due,
            // colour, print on both sides and the other always-present attributes become hidden
            // defaults. Paper stock, proof required and material get hidden defaults with empty
            // option lists, which their own factories accept only while hidden. A new attribute
            // must be added to the constructor, to the parameters of of and to this call, or its
            // parsed JSON never reaches the instance.
            return ProductAttributes(
                    due = due ?: DueDefinition(),
                    copies = copies ?: CopiesDefinition(),
                    color = color ?: ColorDefinition(),
                    printOnBothSides = printOnBothSides ?: PrintOnBothSidesDefinition(),
                    paperStock = paperStock ?: PaperStockDefinition(),
                    collating = collating,
                    frontCover = frontCover,
                    backCover = backCover,
                    binding = binding,
                    cutting = cutting,
                    holePunching = holePunching,
                    folding = folding,
                    packaging = packaging,
                    laminating = laminating,
                    proofRequired = proofRequired ?: ProofRequiredDefinition(),
                    material = material ?: MaterialDefinition(),
                    custom = custom,
                    customOperatorOnly = customOperatorOnly)
        }
    }
}
