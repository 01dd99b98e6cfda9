/*
 * Turns an Order into a full OrderResource for the REST API, with nested job file entries and
 * hypermedia links. toResource drives the flow: createResource from the Spring HATEOAS support
 * class calls instantiateResource and adds a self link built from OrderController and the order
 * id, then the role-dependent links are appended. Links and download URLs depend on the current
 * user and on the job file store at assembly time, so two calls for the same order can give
 * different results.
 */
package com.brarorex.barista.web.orders.resources

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.jobfile.JobFileStore
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.productmatching.ProductMatcher
import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.web.jobfiles.DownloadJobFileController
import com.brarorex.barista.web.orders.OrderCommentsController
import com.brarorex.barista.web.orders.OrderController
import org.springframework.hateoas.Link
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class OrderResourceAssembler(
    private val securityContext: BaristaSecurityContext,
    private val jobFileStore: JobFileStore,
    private val productMatcher: ProductMatcher
)
  : IdentifiableResourceAssemblerSupport<Order, OrderResource>(
    OrderController::class.java,
    OrderResource::class.java
) {

  /**
   * Called from createResource; the current user is read here and again in links, so each
   * toResource call consults the security context twice.
   */
  override fun instantiateResource(entity: Order): OrderResource {
    val jobFiles = entity.jobFiles
        .map { toResource(it) }

    val productMatchingStatus = productMatcher(entity)
    val user = securityContext.user()
    return OrderResource(entity, jobFiles, productMatchingStatus, user)
  }

  override fun toResource(entity: Order): OrderResource =
      createResource(entity).also { resource ->
        resource.add(links(entity))
      }

  /**
   * Copies the job file fields one to one; only downloadUrl is derived, and it is null when the
   * file cannot be downloaded.
   */
  private fun toResource(jobFile: JobFile): OrderResource.JobFile =
      OrderResource.JobFile(
          id = jobFile.id,
          name = jobFile.name,
          size = jobFile.size,
          uploadedOn = jobFile.uploadedOn,
          uploadedBy = jobFile.uploadedBy,
          deleted = jobFile.deleted,
          deletedOn = jobFile.deletedOn,
          deletedBy = jobFile.deletedBy,
          pageAnalysis = jobFile.pageAnalysis,
          pageMetadata = jobFile.pageMetadata,
          downloadUrl = jobFileDownloadUrl(jobFile)
      )

  private fun links(entity: Order): List<Link> {
    val links = mutableListOf<Link>()
    // An operator gets status, comments and commentsInternal here; anyone else gets only comments.
    if (securityContext.user().isInRole("OPERATOR")) {
      links.add(statusLink(entity))
      links.add(commentLink(entity))
      links.add(internalCommentsLink(entity))
    } else {
      links.add(commentLink(entity))
    }

    // Every user gets commentsExternal, so an operator ends with four links and any other user
    // with two.
    links.add(externalCommentsLink(entity))
    return links
  }

  private fun statusLink(entity: Order) =
      linkTo(OrderController::class.java)
          .slash(entity)
          .slash("status")
          .withRel("status")

  private fun commentLink(entity: Order) =
      linkTo(methodOn(OrderCommentsController::class.java).comments(entity.id))
          .withRel("comments")

  /**
   * methodOn only records the call so linkTo can derive its URI; the controller method is not run.
   */
  private fun internalCommentsLink(entity: Order) =
      linkTo(methodOn(OrderCommentsController::class.java).submitInternalComment(entity.id, null))
          .withRel("commentsInternal")

  private fun externalCommentsLink(entity: Order) =
      linkTo(methodOn(OrderCommentsController::class.java).submitExternalComment(entity.id, null))
          .withRel("commentsExternal")

  private fun jobFileDownloadUrl(jobFile: JobFile): String? {
    // only files that are not deleted and still present in the store get a download link
    val jobFileToLink = jobFile.takeIf { !it.deleted && jobFileStore.exists(it) }

    // A file that is neither deleted nor missing from the store yields an absolute URI under
    // DownloadJobFileController's mapping; otherwise the result is null.
    return jobFileToLink?.let {
      linkTo(DownloadJobFileController::class.java)
          .slash(jobFileToLink)
          .toUri().toString()
    }
  }
}
