/*
 * Embeds the name of a chosen option. An entity embeds it once per option kind, so each embedding
 * maps the name to its own column through an attribute override, such as collating_name.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Basic
import javax.persistence.Embeddable

@Embeddable
data class SimpleOption(
        @Basic val name: String
)
