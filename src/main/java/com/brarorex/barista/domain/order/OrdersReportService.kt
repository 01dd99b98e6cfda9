/*
 * Builds a CSV export of a room's orders and returns it as one string that starts with a byte
 * order mark. The header row combines fixed column labels with dynamic ones: binding option
 * attributes taken from the room's products through the repository, and custom and operator-only
 * custom fields taken from the orders themselves. Each order becomes a map keyed by those same
 * labels, and the CSV writer reads values out of it in header order. Any key a row sets that is
 * not in the header is dropped, and any header missing from the row becomes an empty cell.
 * Timestamps are shown in a fixed offset zone whose offset the caller gives in minutes.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.integration.domain.AccountType
import org.springframework.stereotype.Service
import org.supercsv.io.CsvMapWriter
import org.supercsv.prefs.CsvPreference
import org.supercsv.quote.AlwaysQuoteMode
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.math.RoundingMode
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@Service
class OrdersReportService(
    applicationSettings: ApplicationSettings,
    private val productRepository: ProductRepository
) {

    /**
     * The currency text is placed verbatim in front of each charged amount, and decimalPlaces sets
     * that amount's scale.
     */
    private val currency = applicationSettings.currency
    private val decimalPlaces = applicationSettings.decimalPlaces
    private val dateTimePattern = "yyyy/MM/dd HH:mm:ss"
    private val datePattern = "yyyy/MM/dd"
    private val zonePrefix = "UTC"

    /**
     * Byte order mark printed as the very first character of the output, ahead of the header row.
     */
    private val utfBom = '\ufeff'

    /**
     * Each label is used both as a column title and as the key under which rowContent stores the
     * value, so changing a label changes both together.
     */
    private enum class Header(val label: String) {
        DATE_SUBMITTED("Date submitted"),
        ORDER_NUMBER("Order number"),
        ROOM_NAME("Room name"),
        TITLE("Title"),
        USERNAME("Username"),
        CUSTOMER_NAME("Customer name"),
        EMAIL("Email"),
        ORDER_STATUS("Order status"),
        LAST_STATUS_UPDATE("Last status update"),
        DUE("Due date"),
        CHARGED("Charged"),
        CHARGED_AMOUNT("Charged amount"),
        CHARGED_TIME("Charged time"),
        CHARGED_BY_OPERATOR("Charged by operator"),
        CHARGED_ACCOUNT_TYPE("Charged account type"),
        CHARGED_ACCOUNT_NAME("Charged account name"),
        PRODUCT_NAME("Product name"),
        FILENAME("Filename"),
        PHYSICAL_DOCUMENT("Physical document"),
        COPIES("Copies"),
        PAPER_SIZE("Paper size"),
        PAPER_COLOR("Paper color"),
        PAPER_TYPE("Paper type"),
        PRINT_COLOR("Print color"),
        SINGLE_OR_DOUBLE_SIDED("Single or double sided"),
        BINDING("Binding"),
        FRONT_COVER("Front cover"),
        FRONT_COVER_PRINT_ON_COVER("Front cover Print on cover"),
        BACK_COVER("Back cover"),
        HOLE_PUNCHING("Hole punching"),
        LAMINATING("Laminating"),
        CUTTING("Cutting"),
        COLLATING("Collating"),
        FOLDING("Folding"),
        PACKAGING("Packaging"),
        MATERIAL_NAME("Material name"),
        MATERIAL_COLOR("Material color"),
        DELIVERY_OPTION("Delivery option"),
        DELIVERY_LABEL("Delivery label"),
        DELIVERY_DETAILS("Delivery details"),
        PROOF_REQUIRED("Proof required"),
        TOTAL_COLOR_PAGES("Total color pages"),
        TOTAL_GRAYSCALE_PAGES("Total grayscale pages"),
        ADDITIONAL_INSTRUCTIONS("Additional instructions"),
    }

    /**
     * The array order is the column order: binding attribute columns come straight after Binding,
     * and custom field columns come after Material color.
     */
    private fun buildHeader(roomId: Long, orders: List<Order>): Array<String> {
        return arrayOf(
            Header.DATE_SUBMITTED.label,
            Header.ORDER_NUMBER.label,
            Header.ROOM_NAME.label,
            Header.TITLE.label,
            Header.USERNAME.label,
            Header.CUSTOMER_NAME.label,
            Header.EMAIL.label,
            Header.ORDER_STATUS.label,
            Header.LAST_STATUS_UPDATE.label,
            Header.DUE.label,
            Header.CHARGED.label,
            Header.CHARGED_AMOUNT.label,
            Header.CHARGED_TIME.label,
            Header.CHARGED_BY_OPERATOR.label,
            Header.CHARGED_ACCOUNT_TYPE.label,
            Header.CHARGED_ACCOUNT_NAME.label,
            Header.PRODUCT_NAME.label,
            Header.FILENAME.label,
            Header.PHYSICAL_DOCUMENT.label,
            Header.COPIES.label,
            Header.PAPER_SIZE.label,
            Header.PAPER_COLOR.label,
            Header.PAPER_TYPE.label,
            Header.PRINT_COLOR.label,
            Header.SINGLE_OR_DOUBLE_SIDED.label,
            Header.BINDING.label,
            *bindingAttributeHeaders(roomId),
            Header.FRONT_COVER.label,
            Header.FRONT_COVER_PRINT_ON_COVER.label,
            Header.BACK_COVER.label,
            Header.HOLE_PUNCHING.label,
            Header.LAMINATING.label,
            Header.CUTTING.label,
            Header.COLLATING.label,
            Header.FOLDING.label,
            Header.PACKAGING.label,
            Header.MATERIAL_NAME.label,
            Header.MATERIAL_COLOR.label,
            *customFieldHeaders(orders),
            *customOperatorOnlyFieldHeaders(orders),
            Header.DELIVERY_OPTION.label,
            Header.DELIVERY_LABEL.label,
            Header.DELIVERY_DETAILS.label,
            Header.PROOF_REQUIRED.label,
            Header.TOTAL_COLOR_PAGES.label,
            Header.TOTAL_GRAYSCALE_PAGES.label,
            Header.ADDITIONAL_INSTRUCTIONS.label
        )
    }

    /**
     * Produces one label per custom group and field, as "group field". For example, a group
     * "Extra" with fields "Logo" and "Size" gives "Extra Logo" and "Extra Size". Orders without
     * custom data add nothing, and distinct keeps only the first appearance of each label across
     * all orders.
     */
    private fun customFieldHeaders(orders: List<Order>): Array<String> {
        return orders
            .mapNotNull { order -> order.custom }
            .flatMap { c -> c.fields.map { f -> "${c.name} ${f.name}" } }
            .distinct()
            .toTypedArray()
    }

    /**
     * Uses the same "group field" label format as customFieldHeaders, but reads the operator-only
     * group of each order.
     */
    private fun customOperatorOnlyFieldHeaders(orders: List<Order>): Array<String> {
        return orders
            .mapNotNull { order -> order.customOperatorOnly }
            .flatMap { c -> c.fields.map { f -> "${c.name} ${f.name}" } }
            .distinct()
            .toTypedArray()
    }

    /**
     * Columns come from every product in the room, not from the orders, so they appear even when
     * no exported order uses them. Options with null attributes are skipped. rowContent keys
     * attribute values as binding name plus attribute name, so a value only lands in a column when
     * those names match an "option attribute" label built here.
     */
    private fun bindingAttributeHeaders(roomId: Long): Array<String> {
        return productRepository.findByRoom(roomId)
            .mapNotNull { product -> product.definition.attributes?.binding }
            .flatMap { definition -> definition.options
                .filter { option -> option.attributes != null }
                .flatMap { option ->
                    option.attributes!!.map { attr ->
                        "${option.name} ${attr.name}"
                    }
                }
            }
            .distinct()
            .toTypedArray()
    }

    /**
     * Uses double quote as the quote character, comma as the delimiter and "\n" as the line
     * ending, and quotes every field. For example, an offset of 120 minutes becomes 7200 seconds
     * and zone UTC+02:00. ZoneOffset rejects offsets beyond eighteen hours, so such input throws
     * before anything is written.
     */
    @Throws(IOException::class)
    fun csvContent(roomId: Long, orders: List<Order>, utcOffsetMinutes: Int): String {
        val header = buildHeader(roomId, orders)
        // The delimiter is passed as a character code, so ','.toInt() gives 44.
        val prefs = CsvPreference.Builder('"', ','.toInt(), "\n")
            .useQuoteMode(AlwaysQuoteMode())
            .build()
        val dateTimeFormatter = DateTimeFormatter.ofPattern(dateTimePattern)
                .withZone(ZoneId.ofOffset(zonePrefix, ZoneOffset.ofTotalSeconds(utcOffsetMinutes * 60)))
        val dateFormatter = DateTimeFormatter.ofPattern(datePattern)
                .withZone(ZoneId.ofOffset(zonePrefix, ZoneOffset.ofTotalSeconds(utcOffsetMinutes * 60)))
        StringWriter().use { stringWriter ->
            // leading byte order mark
            PrintWriter(stringWriter).print(utfBom)
            // The CSV writer wraps the same StringWriter that already holds the byte order mark,
            // so the header follows it directly.
            CsvMapWriter(stringWriter, prefs).use { mapWriter ->

                // write the header
                mapWriter.writeHeader(*header)

                // The header array doubles as the name mapping, so each row's cells are picked
                // from its map in column order.
                orders.forEach { order ->
                    mapWriter.write(rowContent(order, dateTimeFormatter, dateFormatter), *header)
                }

                // flush before reading the content, the writer is only closed after returning
                mapWriter.flush()
                // Returning from inside both use blocks still closes the writers after toString
                // has captured the flushed text.
                return stringWriter.toString()
            }
        }

    }

    private fun rowContent(
        order: Order,
        dateTimeFormatter: DateTimeFormatter,
        dateFormatter: DateTimeFormatter
    ): Map<String, Any?> {
        // A plain HashMap is enough because the writer looks values up by label, not by insertion
        // order.
        val row: MutableMap<String, Any?> = HashMap()
        row[Header.DATE_SUBMITTED.label] = dateTimeFormatter.format(order.submitted)
        row[Header.ORDER_NUMBER.label] = order.id
        row[Header.ROOM_NAME.label] = order.room.name
        row[Header.TITLE.label] = order.title
        row[Header.USERNAME.label] = order.user.name
        row[Header.CUSTOMER_NAME.label] = order.user.fullName
        row[Header.EMAIL.label] = order.user.email
        row[Header.ORDER_STATUS.label] = order.status.name
        // A missing timestamp stays null and is written as an empty cell.
        row[Header.LAST_STATUS_UPDATE.label] = order.statusUpdated?.let { dateTimeFormatter.format(it) }
        row[Header.DUE.label] = order.due?.let { dateFormatter.format(it) }
        row[Header.CHARGED.label] = if (order.payment.charged) "Yes" else "No"
        // For example, 3.456 with two decimal places and currency "$" gives "$3.46". HALF_UP turns
        // 2.345 into 2.35.
        row[Header.CHARGED_AMOUNT.label] =
            order.payment.amount?.let { "$currency${it.setScale(decimalPlaces, RoundingMode.HALF_UP)}" }
        row[Header.CHARGED_TIME.label] = order.payment.chargedTime?.let { dateTimeFormatter.format(it) }
        row[Header.CHARGED_BY_OPERATOR.label] = order.payment.chargedBy?.name
        row[Header.CHARGED_ACCOUNT_TYPE.label] = chargedAccountType(order)
        row[Header.CHARGED_ACCOUNT_NAME.label] = chargedAccountName(order)
        row[Header.PRODUCT_NAME.label] = order.product.name
        // Only the first job file's name is reported. An order with no job files counts as a
        // physical document.
        row[Header.FILENAME.label] = order.jobFiles.firstOrNull()?.name
        row[Header.PHYSICAL_DOCUMENT.label] = if (order.jobFiles.isEmpty()) "Yes" else "No"
        row[Header.COPIES.label] = order.copies?.quantity
        row[Header.PAPER_SIZE.label] = order.paperStock?.size
        row[Header.PAPER_COLOR.label] = order.paperStock?.color
        row[Header.PAPER_TYPE.label] = order.paperStock?.type
        row[Header.PRINT_COLOR.label] = order.color?.let { if (it.enabled) "Color" else "Grayscale" }
        row[Header.SINGLE_OR_DOUBLE_SIDED.label] =
            order.printOnBothSides?.let { if (it.enabled) "Double sided" else "Single sided"}
        row[Header.BINDING.label] = order.binding?.name
        // Each binding attribute is stored under "binding name attribute name", the same format
        // bindingAttributeHeaders builds.
        order.binding?.let { binding ->
            binding.attributes.forEach {
                row["${binding.name} ${it.name}"] = it.value
            }
        }
        row[Header.FRONT_COVER.label] = order.frontCover?.name
        row[Header.FRONT_COVER_PRINT_ON_COVER.label] = order.frontCover?.printOnCover
        row[Header.BACK_COVER.label] = order.backCover?.name
        row[Header.HOLE_PUNCHING.label] = order.holePunching?.name
        row[Header.LAMINATING.label] = order.laminating?.name
        row[Header.CUTTING.label] = order.cutting?.name
        row[Header.COLLATING.label] = order.collating?.name
        row[Header.FOLDING.label] = order.folding?.name
        row[Header.PACKAGING.label] = order.packaging?.name
        row[Header.MATERIAL_NAME.label] = order.material?.name
        row[Header.MATERIAL_COLOR.label] = order.material?.colorName
        // Keys follow the header format from customFieldHeaders. The operator-only values are
        // written afterwards, so on an equal key they replace the customer-facing value.
        order.custom?.let { c ->
            c.fields.forEach { f ->
                row["${c.name} ${f.name}"] = f.value
            }
        }
        order.customOperatorOnly?.let { c ->
            c.fields.forEach { f ->
                row["${c.name} ${f.name}"] = f.value
            }
        }
        row[Header.DELIVERY_OPTION.label] = order.deliveryOptionName
        row[Header.DELIVERY_LABEL.label] = order.deliveryOptionDetailsLabel
        row[Header.DELIVERY_DETAILS.label] = order.deliveryOptionDetails
        row[Header.PROOF_REQUIRED.label] = order.proofRequired?.name
        // Page counts are summed over all job files, giving 0 when there are none.
        row[Header.TOTAL_COLOR_PAGES.label] = order.jobFiles.sumBy { jobFile -> jobFile.pageMetadata.colorPages }
        row[Header.TOTAL_GRAYSCALE_PAGES.label] = order.jobFiles.sumBy { jobFile -> jobFile.pageMetadata.grayscalePages }
        row[Header.ADDITIONAL_INSTRUCTIONS.label] = order.additionalInstructions
        return row
    }

    /**
     * A personal account is reported as USER, every other account type as SHARED, and no account
     * gives an empty cell.
     */
    private fun chargedAccountType(order: Order) =
        order.payment.account?.let { account -> if (account.type == AccountType.PERSONAL) "USER" else "SHARED" }

    /**
     * For a personal account the order user's name is shown instead of the account's own name.
     */
    private fun chargedAccountName(order: Order) =
        order.payment.account?.let { account -> if (account.type == AccountType.PERSONAL) order.user.name else account.name }
}
