/*
 * Assembles OrderViewSummaryResource instances from OrderView projections. With the plain
 * ResourceAssemblerSupport, the id is passed explicitly to createResourceWithId, which builds the
 * self link under MyOrdersController's mapping. The status link, added only for operators, instead
 * points to OrderController.
 */
package com.brarorex.barista.web.orders.resources.view

import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.web.orders.MyOrdersController
import com.brarorex.barista.web.orders.OrderController
import com.brarorex.barista.web.orders.requests.views.OrderView
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.ResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class OrderViewSummaryResourceAssembler(
    private val securityContext: BaristaSecurityContext
) : ResourceAssemblerSupport<OrderView, OrderViewSummaryResource>(MyOrdersController::class.java,
    OrderViewSummaryResource::class.java) {

  override fun toResource(entity: OrderView): OrderViewSummaryResource =
      createResourceWithId(entity.id, entity).also { resource ->
        if (securityContext.user().isInRole("OPERATOR")) {
          resource.add(linkStatus(entity))
        }
      }

  override fun instantiateResource(entity: OrderView) = OrderViewSummaryResource(entity)

  /**
   * The orderView supplies the path segment between the OrderController path and /status.
   */
  private fun linkStatus(orderView: OrderView) =
      linkTo(OrderController::class.java)
          .slash(orderView)
          .slash("status")
          .withRel("status")
}
