/*
 * Models a print order as a persisted JPA entity. It holds the room, user, product, status,
 * payment, delivery choice, attached job files and one optional value for each finishing
 * attribute. An order is built either through the primary constructor or from a
 * SubmitOrderRequest, which trims the text, wraps each request value in its attribute type and
 * copies page metadata onto the matching job files; both paths end in validate. After that the
 * order changes through changeStatus, charge and modify. charge must mark the payment before
 * changeStatus will accept a status whose isCharging is true, and modify applies only the non-null
 * parts of a request and then validates again.
 */
package com.brarorex.barista.domain.order

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimate
import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.jobfile.PageMetadata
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
import com.brarorex.barista.domain.orderstatus.OrderStatus
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.utils.isNotNullNorBlank
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest

import java.math.BigDecimal
import java.time.Instant
import java.util.LinkedHashSet

import javax.persistence.AttributeOverride
import javax.persistence.AttributeOverrides
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Embedded
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.JoinTable
import javax.persistence.Lob
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import javax.persistence.OneToOne
import javax.persistence.OrderBy
import javax.persistence.TableGenerator

import org.springframework.hateoas.Identifiable

/**
 * The constructor parameters are plain parameters, and each is copied into an annotated property
 * below. The defaults set submitted to now and both statusUpdated and lastActivity to submitted,
 * so a new order starts with all three timestamps equal.
 */
@Entity
class Order(

    room: Room,

    user: User,

    status: OrderStatus,

    submitted: Instant = Instant.now(),
    statusUpdated: Instant = submitted,
    lastActivity: Instant = submitted,

    title: String,

    costEstimate: CostEstimate? = null,

    payment: Payment = Payment(false),

    additionalInstructions: String? = null,

    deliveryOptionName: String,
    deliveryOptionDescription: String,
    deliveryOptionDetailsLabel: String? = null,
    deliveryOptionDetails: String? = null,

    jobFiles: LinkedHashSet<JobFile> = LinkedHashSet(),

    physicalCopySupplied: Boolean = false,

    product: Product,

    due: Instant? = null,

    copies: Copies? = null,

    color: Color? = null,

    printOnBothSides: PrintOnBothSides? = null,

    paperStock: PaperStock? = null,

    collating: SimpleOption? = null,

    frontCover: FrontCover? = null,

    backCover: SimpleOption? = null,

    binding: Binding? = null,

    cutting: SimpleOption? = null,

    holePunching: SimpleOption? = null,

    folding: SimpleOption? = null,

    packaging: Packaging? = null,

    laminating: SimpleOption? = null,

    proofRequired: SimpleOption? = null,

    material: Material? = null,

    custom: Custom? = null,
    customOperatorOnly: CustomOperatorOnly? = null

) : Identifiable<Long> {

  /**
   * The id stays 0 until the persistence provider assigns one from the order_id row of the
   * hibernate_sequences table. With an allocationSize of 1, every new order takes the next value
   * from that table.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE, generator = "orderId")
  @TableGenerator(name = "orderId", table = "hibernate_sequences", pkColumnName = "sequence_name", valueColumnName = "next_val", pkColumnValue = "order_id", allocationSize = 1)
  private var id: Long = 0

  override fun getId(): Long {
    return id
  }

  @ManyToOne
  val room: Room = room

  @ManyToOne
  val user: User = user

  /**
   * The status is written only through changeStatus, which keeps the payment check and the
   * timestamp updates together.
   */
  @ManyToOne
  var status: OrderStatus = status
    private set

  @Basic
  val submitted: Instant = submitted
  /**
   * This is declared nullable, although every constructor path supplies a value; changeStatus is
   * its only other writer.
   */
  @Basic
  var statusUpdated: Instant? = statusUpdated
    private set
  /**
   * Both changeStatus and charge move this forward, each using the same instant it stores in
   * statusUpdated or chargedTime.
   */
  @Basic
  var lastActivity: Instant = lastActivity
    private set

  @Basic
  var title: String = title
    private set

  /**
   * The order owns its cost estimate: with cascade ALL and orphanRemoval, assigning a new estimate
   * or null through the public setter deletes the old row on flush.
   */
  @OneToOne(
      cascade = [CascadeType.ALL],
      orphanRemoval = true,
      fetch = FetchType.EAGER
  )
  var costEstimate: CostEstimate? = costEstimate

  /**
   * The reference is fixed, but charge and modify change the Payment's own fields in place.
   */
  @Embedded
  val payment: Payment = payment

  @Lob
  var additionalInstructions: String? = additionalInstructions
    private set

  @Basic
  var deliveryOptionName: String = deliveryOptionName
    private set
  @Basic
  var deliveryOptionDescription: String = deliveryOptionDescription
    private set
  @Basic
  var deliveryOptionDetailsLabel: String? = deliveryOptionDetailsLabel
    private set
  /**
   * validate requires this to be non-blank whenever the label is non-blank.
   */
  @Lob
  var deliveryOptionDetails: String? = deliveryOptionDetails
    private set

  /**
   * Job files are saved with the order through a join table and loaded eagerly, ordered by id. The
   * constructor value is copied into a new LinkedHashSet, so the caller's set is not shared with
   * the order.
   */
  @OneToMany(
      cascade = [CascadeType.ALL],
      fetch = FetchType.EAGER
  )
  @JoinTable(
      name = "order_job_files",
      joinColumns = [JoinColumn(name = "order_id", referencedColumnName = "id")],
      inverseJoinColumns = [JoinColumn(name = "job_file_id", referencedColumnName = "id")]
  )
  @OrderBy("id")
  val jobFiles: MutableSet<JobFile> = LinkedHashSet(jobFiles)

  @Basic
  var physicalCopySupplied: Boolean = physicalCopySupplied
    private set

  @ManyToOne
  val product: Product = product

  /**
   * No constructor or method in this class sets productName; it starts as null and has a public
   * setter.
   */
  @Basic
  var productName: String? = null

  @Basic
  var due: Instant? = due
    private set

  @Embedded
  var copies: Copies? = copies
    private set

  @Embedded
  var color: Color? = color
    private set

  @Embedded
  var printOnBothSides: PrintOnBothSides? = printOnBothSides
    private set

  /**
   * SimpleOption is embedded several times. Each AttributeOverride maps its name column to a
   * separate column, such as collating_name, so the embeddings do not clash on a single name
   * column.
   */
  @Embedded
  @AttributeOverrides(
      AttributeOverride(
          name = "name",
          column = Column(name = "collating_name")
      )
  )
  var collating: SimpleOption? = collating
    private set

  @Embedded
  var paperStock: PaperStock? = paperStock
    private set

  @Embedded
  var frontCover: FrontCover? = frontCover
    private set

  @Embedded
  @AttributeOverrides(
      AttributeOverride(
          name = "name",
          column = Column(name = "back_cover_name")
      )
  )
  var backCover: SimpleOption? = backCover
    private set

  /**
   * Binding is its own entity, owned with cascade and orphanRemoval. When modify assigns a new
   * Binding, the previous row is removed on flush; custom and customOperatorOnly below work the
   * same way.
   */
  @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
  var binding: Binding? = binding
    private set

  @Embedded
  @AttributeOverrides(
      AttributeOverride(
          name = "name",
          column = Column(name = "cutting_name")
      )
  )
  var cutting: SimpleOption? = cutting
    private set

  @Embedded
  @AttributeOverrides(
      AttributeOverride(
          name = "name",
          column = Column(name = "hole_punching_name")
      )
  )
  var holePunching: SimpleOption? = holePunching
    private set

  @Embedded
  @AttributeOverrides(
      AttributeOverride(
          name = "name",
          column = Column(name = "folding_name")
      )
  )
  var folding: SimpleOption? = folding
    private set

  @Embedded
  var packaging: Packaging? = packaging
    private set

  @Embedded
  @AttributeOverrides(
      AttributeOverride(
          name = "name",
          column = Column(name = "laminating_name")
      )
  )
  var laminating: SimpleOption? = laminating
    private set

  @Embedded
  @AttributeOverrides(AttributeOverride(name = "name", column = Column(name = "proof_required_name")))
  var proofRequired: SimpleOption? = proofRequired
    private set

  @Embedded
  var material: Material? = material
    private set

  @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
  var custom: Custom? = custom
    private set
  @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
  var customOperatorOnly: CustomOperatorOnly? = customOperatorOnly
    private set

  /**
   * init runs after all the property initializers, so validate checks the copied values, and the
   * primary constructor throws InvalidOrderException on bad input.
   */
  init {
    validate()
  }

  /**
   * The paid check comes before any assignment, so a rejected change leaves both the status and
   * the timestamps untouched. A single Instant is used for statusUpdated and lastActivity, so the
   * two always match exactly.
   */
  fun changeStatus(status: OrderStatus) {
    if (status.isCharging && !payment.charged) {
      throw InapplicableStatusException("Cannot update status for unpaid Order {id=$id} to paid status $status.")
    }
    this.status = status
    Instant.now().let {
      this.statusUpdated = it
      this.lastActivity = it
    }
  }

  /**
   * Each call overwrites every payment field. The adjustment reason is cut to its first 255
   * characters, so a 300-character reason keeps 255, and null stays null. Charging does not change
   * the status; it only allows a later changeStatus to a charging status.
   */
  fun charge(amount: BigDecimal, adjustment: BigDecimal? = null, adjustmentReason: String? = null, by: User) {
    this.payment.charged = true
    this.payment.amount = amount
    this.payment.adjustment = adjustment
    this.payment.adjustmentReason = adjustmentReason?.take(255)
    this.payment.chargedBy = by
    Instant.now().let {
      this.payment.chargedTime = it
      this.lastActivity = it
    }
  }

  /**
   * Files are handled first: added, then modified, then removed. Scalar fields follow, and
   * validate runs last. If validate throws, the assignments already made stay on this instance.
   */
  @Throws(InvalidOrderException::class)
  fun modify(request: ModifyOrderRequest, filesAdded: List<JobFile>, modifiedBy: User) {
    if (filesAdded.isNotEmpty()) {
      // For each added-file entry in the request, the file in filesAdded with the same id gets
      // fresh PageMetadata copied from the request. Entries with no matching file or no metadata
      // are skipped. This happens before addAll, so the files enter the set already updated.
      request.jobFilesAdded.forEach { m ->
        filesAdded.firstOrNull { f -> f.id == m.id }?.apply {
          m.pageMetadata?.let { pageMetadata = PageMetadata(colorPages = it.colorPages, grayscalePages = it.grayscalePages) }
        }
      }
      jobFiles.addAll(filesAdded)
    }
    // Entries are matched by id against the files already on the order; ids that are not found are
    // ignored.
    request.jobFilesModified.forEach { m ->
      jobFiles.firstOrNull { f -> f.id == m.id }?.apply {
        m.pageMetadata?.let { pageMetadata = PageMetadata(colorPages = it.colorPages, grayscalePages = it.grayscalePages) }
      }
    }
    if (request.jobFilesRemoved.isNotEmpty()) {
      // Matching files are soft-deleted with modifiedBy recorded, but they stay in jobFiles and in
      // the join table.
      jobFiles.filter { j -> request.jobFilesRemoved.any { r -> r == j.id } }.forEach {
        it.softDelete(modifiedBy)
      }
    }
    // From here on, a field changes only when the request value is non-null, so null means "leave
    // unchanged" and no field can be cleared through modify. For example, a request carrying only
    // title "X" changes only the title.
    request.physicalCopySupplied?.let { physicalCopySupplied = it }
    request.title?.let { title = it }
    // The whole Account inside the embedded payment is replaced.
    request.chargeAccount?.let { payment.account = Account(it) }
    request.additionalInstructions?.let { additionalInstructions = it }
    request.deliveryOptionName?.let { deliveryOptionName = it }
    request.deliveryOptionDescription?.let { deliveryOptionDescription = it }
    // details are only taken over together with a label
    request.deliveryOptionDetailsLabel?.let {
      deliveryOptionDetailsLabel = it
      // A new label sent without details keeps the old details, so validate below fails if those
      // are null or blank.
      request.deliveryOptionDetails?.let { d -> deliveryOptionDetails = d }
    }
    request.due?.let { due = it }
    // Each attribute is rebuilt as a new wrapper from the request value rather than edited in
    // place.
    request.copies?.let { copies = Copies(it) }
    request.color?.let { color = Color(it) }
    request.printOnBothSides?.let { printOnBothSides = PrintOnBothSides(it) }
    request.paperStock?.let { paperStock = PaperStock(it) }
    request.collating?.let { collating = SimpleOption(it) }
    request.frontCover?.let { frontCover = FrontCover(it) }
    request.backCover?.let { backCover = SimpleOption(it) }
    request.binding?.let { binding = Binding(it) }
    request.cutting?.let { cutting = SimpleOption(it) }
    request.holePunching?.let { holePunching = SimpleOption(it) }
    request.folding?.let { folding = SimpleOption(it) }
    request.packaging?.let { packaging = Packaging(it) }
    request.laminating?.let { laminating = SimpleOption(it) }
    request.proofRequired?.let { proofRequired = SimpleOption(it) }
    request.material?.let { material = Material(it) }
    request.custom?.let { custom = Custom(it) }
    request.customOperatorOnly?.let { customOperatorOnly = CustomOperatorOnly(it) }
    validate()
  }

  /**
   * The title and both delivery option texts must be non-blank. A non-blank label also needs
   * non-blank details: label "Room" with details "  " throws, while a null or blank label with
   * null details passes.
   */
  @Throws(InvalidOrderException::class)
  private fun validate() {
    if (title.isBlank()) {
      throw InvalidOrderException("title must not be blank")
    }
    if (deliveryOptionName.isBlank()) {
      throw InvalidOrderException("delivery option name must not be blank")
    }
    if (deliveryOptionDescription.isBlank()) {
      throw InvalidOrderException("delivery option description must not be blank")
    }
    if (deliveryOptionDetailsLabel.isNotNullNorBlank() && deliveryOptionDetails.isNullOrBlank()) {
      throw InvalidOrderException("delivery option details must not be null or blank when label is provided")
    }
  }

  /**
   * The product is shown by id only; room and jobFiles are not included.
   */
  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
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
        .add("product", product.id)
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
   * Delegates with an empty job file list.
   */
  @Throws(InvalidOrderException::class)
  constructor(request: SubmitOrderRequest,
              room: Room,
              product: Product,
              user: User,
              status: OrderStatus) : this(request, room, product, user, status, listOf())

  /**
   * Text is trimmed, and details that are blank after trimming become null, for example "  "
   * becomes null. A blank label is only trimmed, to "", which validate accepts. The payment starts
   * uncharged, with the request's charge account.
   */
  @Throws(InvalidOrderException::class)
  constructor(request: SubmitOrderRequest,
              room: Room,
              product: Product,
              user: User,
              status: OrderStatus,
              jobFiles: List<JobFile>) : this(
      room = room,
      user = user,
      status = status,
      title = request.title.trim(),
      payment = Payment(account = Account(request.chargeAccount)),
      additionalInstructions = request.additionalInstructions?.trim(),
      deliveryOptionName = request.deliveryOptionName.trim(),
      deliveryOptionDescription = request.deliveryOptionDescription.trim(),
      deliveryOptionDetailsLabel = request.deliveryOptionDetailsLabel?.trim(),
      deliveryOptionDetails = request.deliveryOptionDetails?.trim()?.run { if (isNotBlank()) this else null },
      jobFiles = LinkedHashSet(jobFiles),
      physicalCopySupplied = request.physicalCopySupplied,
      product = product,
      due = request.due,
      copies = Copies(request.copies),
      color = Color(request.color),
      printOnBothSides = PrintOnBothSides(request.printOnBothSides),
      paperStock = PaperStock(request.paperStock),
      collating = SimpleOption(request.collating),
      frontCover = FrontCover(request.frontCover),
      backCover = SimpleOption(request.backCover),
      binding = Binding(request.binding),
      cutting = SimpleOption(request.cutting),
      holePunching = SimpleOption(request.holePunching),
      folding = SimpleOption(request.folding),
      packaging = Packaging(request.packaging),
      laminating = SimpleOption(request.laminating),
      proofRequired = SimpleOption(request.proofRequired),
      material = Material(request.material),
      custom = Custom(request.custom),
      customOperatorOnly = CustomOperatorOnly(request.customOperatorOnly)
  ) {
    // This runs after the primary constructor and its init. Page metadata from the request's job
    // files is copied onto the passed files with the same id, and files with no match or no
    // metadata keep what they had.
    jobFiles.forEach { jf ->
      request.jobFiles.firstOrNull { j -> j.id == jf.id }?.apply {
        this.pageMetadata?.let {
          jf.pageMetadata = PageMetadata(colorPages = it.colorPages, grayscalePages = it.grayscalePages)
        }
      }
    }
    // validate runs a second time on this path, since init has already run it once.
    validate()
  }
}
