/*
 * Builds OrderSummaryResource instances for order lists. createResource instantiates the summary
 * and adds a self link from OrderController and the order id. A status link is then added only for
 * users in the OPERATOR role, checked for each order against the current security context.
 */
package com.brarorex.barista.web.orders.resources

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.web.orders.OrderController
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class OrderSummaryResourceAssembler(
    private val securityContext: BaristaSecurityContext
) : IdentifiableResourceAssemblerSupport<Order, OrderSummaryResource>(OrderController::class.java,
    OrderSummaryResource::class.java) {

  override fun toResource(entity: Order) =
      createResource(entity).also { resource ->
        if (securityContext.user().isInRole("OPERATOR")) {
          resource.add(linkStatus(entity))
        }
      }

  override fun instantiateResource(entity: Order) = OrderSummaryResource(entity)

  /**
   * This is the same /status path that OrderResourceAssembler builds for full orders.
   */
  private fun linkStatus(entity: Order) =
      linkTo(OrderController::class.java)
          .slash(entity)
          .slash("status")
          .withRel("status")
}
