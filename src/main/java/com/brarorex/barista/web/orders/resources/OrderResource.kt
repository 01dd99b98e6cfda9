/*
 * The full view of one order as a HAL item ("order", "orders" in collections), copied from the
 * entity at construction: every order field, its job files with download URLs, the status, the
 * product and whether the order still matches the product's definition. The operator-only custom
 * attribute is shown only to operators. OrderResourceAssembler adds the links.
 */
package com.brarorex.barista.web.orders.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimate
import com.brarorex.barista.domain.jobfile.PageAnalysis
import com.brarorex.barista.domain.jobfile.PageMetadata
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.Payment
import com.brarorex.barista.domain.order.attributes.Binding
import com.brarorex.barista.domain.order.attributes.Color
import com.brarorex.barista.domain.order.attributes.Copies
import com.brarorex.barista.domain.order.attributes.Custom
import com.brarorex.barista.domain.order.attributes.CustomOperatorOnly
import com.brarorex.barista.domain.order.attributes.FrontCover
import com.brarorex.barista.domain.order.attributes.Material
import com.brarorex.barista.domain.order.attributes.Packaging
import com.brarorex.barista.domain.order.attributes.PaperStock
import com.brarorex.barista.domain.order.attributes.PrintOnBothSides
import com.brarorex.barista.domain.order.attributes.SimpleOption
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orderstatuses.OrderStatusResource
import java.time.Instant
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "order", collectionRelation = "orders")
class OrderResource(
    entity: Order,
    jobFiles: List<JobFile>,
    productMatchingStatus: ProductMatchingStatus,
    viewer: BaristaPrincipal
) : ResourceSupport() {

  /**
   * This is the order's numeric id, written as "id". The self link stays in the links that
   * ResourceSupport holds.
   */
  @JsonProperty
  private val id: Long = entity.id

  /**
   * Only the room's id is kept, so the room entity itself is never serialized into the order.
   */
  @JsonProperty
  private val roomId: Long = entity.room.id

  /**
   * The User is kept as an object, so Jackson writes whatever it exposes for a user, not just an
   * id.
   */
  @JsonProperty
  private val user: User = entity.user

  /**
   * The status is wrapped in OrderStatusResource, which copies the id, name, type, charging flag
   * and deleted flag. The client reads the id here when it asks for a status change.
   */
  @JsonProperty
  private val status: OrderStatusResource = OrderStatusResource(entity.status)

  @JsonProperty
  private val submitted: Instant = entity.submitted

  /**
   * Unlike submitted and lastActivity, this may be null. Jackson then writes it as null.
   */
  @JsonProperty
  private val statusUpdated: Instant? = entity.statusUpdated

  @JsonProperty
  private val lastActivity: Instant = entity.lastActivity

  @JsonProperty
  private val title: String = entity.title

  /**
   * May be null. In that case the order carries no estimate and the field is written as null.
   */
  @JsonProperty
  private val costEstimate: CostEstimate? = entity.costEstimate

  /**
   * The whole Payment is serialized as Jackson sees it, amount included.
   */
  @JsonProperty
  private val payment: Payment = entity.payment

  @JsonProperty
  private val additionalInstructions: String? = entity.additionalInstructions

  @JsonProperty
  private val deliveryOptionName: String = entity.deliveryOptionName

  @JsonProperty
  private val deliveryOptionDescription: String = entity.deliveryOptionDescription

  @JsonProperty
  private val deliveryOptionDetailsLabel: String? = entity.deliveryOptionDetailsLabel

  @JsonProperty
  private val deliveryOptionDetails: String? = entity.deliveryOptionDetails

  /**
   * The list is kept exactly as the caller built it. Which files appear, and whether each one has
   * a downloadUrl, is decided before construction.
   */
  @JsonProperty
  private val jobFiles: List<JobFile> = jobFiles

  @JsonProperty
  private val physicalCopySupplied: Boolean = entity.physicalCopySupplied

  /**
   * The id always comes from the product the order points to. The name below may instead come from
   * the order itself, when that product is the LEGACY_DELETED_PRODUCT placeholder.
   */
  @JsonProperty
  private val productId: Long = entity.product.id

  /**
   * Same rule as OrderSummaryResource: orders of the LEGACY_DELETED_PRODUCT placeholder show the
   * product name stored on the order.
   */
  @JsonProperty
  private val productName: String? =
      if (entity.product.name == "LEGACY_DELETED_PRODUCT") entity.productName else entity.product.name

  /**
   * The status is passed in, not worked out here. The resource shows whatever verdict the caller
   * computed against the product's definition.
   */
  @JsonProperty
  private val productMatchingStatus: ProductMatchingStatus = productMatchingStatus

  @JsonProperty
  private val due: Instant? = entity.due

  /**
   * Every attribute field from copies down to custom is nullable and copied as is. A null one is
   * written as null, and it means the order holds nothing for that attribute.
   */
  @JsonProperty
  private val copies: Copies? = entity.copies

  @JsonProperty
  private val color: Color? = entity.color

  @JsonProperty
  private val printOnBothSides: PrintOnBothSides? = entity.printOnBothSides

  @JsonProperty
  private val paperStock: PaperStock? = entity.paperStock

  @JsonProperty
  private val collating: SimpleOption? = entity.collating

  @JsonProperty
  private val frontCover: FrontCover? = entity.frontCover

  @JsonProperty
  private val backCover: SimpleOption? = entity.backCover

  @JsonProperty
  private val binding: Binding? = entity.binding

  @JsonProperty
  private val cutting: SimpleOption? = entity.cutting

  @JsonProperty
  private val holePunching: SimpleOption? = entity.holePunching

  @JsonProperty
  private val folding: SimpleOption? = entity.folding

  @JsonProperty
  private val packaging: Packaging? = entity.packaging

  @JsonProperty
  private val laminating: SimpleOption? = entity.laminating

  @JsonProperty
  private val proofRequired: SimpleOption? = entity.proofRequired

  @JsonProperty
  private val material: Material? = entity.material

  /**
   * The customer's custom attribute is shown to every viewer. The operator-only attribute after it
   * goes through takeIf on viewer.isInRole("OPERATOR"), so the same order gives two different JSON
   * bodies depending on who asks.
   */
  @JsonProperty
  private val custom: Custom? = entity.custom

  /**
   * Null for customers, whatever the order holds.
   */
  @JsonProperty
  private val customOperatorOnly: CustomOperatorOnly? =
      entity.customOperatorOnly.takeIf { viewer.isInRole("OPERATOR") }

  /**
   * Lists every serialized field in declaration order, customOperatorOnly included after its role
   * check. A field added to the class needs its own add call here, or it will be missing from
   * logs.
   */
  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("roomId", roomId)
        .add("user", user)
        .add("status", status)
        .add("submitted", submitted)
        .add("statusUpdated", statusUpdated)
        .add("lastActivity", lastActivity)
        .add("title", title)
        .add("costEstimate", costEstimate)
        .add("payment", payment)
        .add("additionalInstructions", additionalInstructions)
        .add("deliveryOptionName", deliveryOptionName)
        .add("deliveryOptionDescription", deliveryOptionDescription)
        .add("deliveryOptionDetailsLabel", deliveryOptionDetailsLabel)
        .add("deliveryOptionDetails", deliveryOptionDetails)
        .add("jobFiles", jobFiles)
        .add("physicalCopySupplied", physicalCopySupplied)
        .add("productId", productId)
        .add("productName", productName)
        .add("productMatchingStatus", productMatchingStatus)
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

  /**
   * One job file of the order as the order resource lists it; downloadUrl is null when the file is
   * deleted or missing from the store.
   */
  data class JobFile(
      val id: Long,
      val name: String,
      val size: Long,
      val uploadedOn: Instant,
      val uploadedBy: User?,
      val deleted: Boolean,
      val deletedOn: Instant?,
      val deletedBy: User?,
      val pageAnalysis: PageAnalysis?,
      val pageMetadata: PageMetadata,
      val downloadUrl: String?
  )
}
