/*
 * Builds the JPA Criteria filter used to list a room's orders. matches always restricts the
 * results to one room. It then ANDs in each optional filter only when that filter's builder
 * returns a non-null Specification, so a missing keyword, status, product or date bound simply
 * drops out. The keyword search ORs case-insensitive LIKE matches over many text and option-name
 * fields, plus an exact id match when the keyword reads as an order number. A date range applies
 * to either the submitted or the charged time, depending on its field.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.order.attributes.Custom
import com.brarorex.barista.domain.order.attributes.CustomBase
import com.brarorex.barista.domain.order.attributes.CustomField
import com.brarorex.barista.domain.order.attributes.CustomOperatorOnly
import com.brarorex.barista.domain.orderstatus.OrderStatus
import java.time.Instant
import javax.persistence.criteria.JoinType
import org.springframework.data.jpa.domain.Specification

object OrderSpecifications {

    /**
     * For example, with roomId 5, keyword "  ", status null, productId 7 and no dateRange, only
     * room id = 5 AND product = 7 remain, because a blank keyword yields null.
     */
    fun matches(
            roomId: Long, keyword: String?, status: OrderStatus?, productId: Long?,
            dateRange: OrderDateRangeFilter?): Specification<Order> {
        return Specification.where(roomEquals(roomId))
                .optionalAnd { contains(keyword) }
                .optionalAnd { statusIs(status) }
                .optionalAnd { productIs(productId) }
                .optionalAnd {
                    // The start and end bounds are added separately, so a range with only one end
                    // set still filters. Any field other than SUBMITTED or CHARGED yields null,
                    // which adds no date restriction.
                    dateRange?.let {
                        when (it.field) {
                            OrderDateRangeFilter.Field.SUBMITTED -> submittedFrom(it.start)
                            OrderDateRangeFilter.Field.CHARGED -> chargedFrom(it.start)
                            else -> null
                        }
                    }
                }
                .optionalAnd {
                    // Both bounds are inclusive: the start uses >= and the end uses <=.
                    dateRange?.let {
                        when (it.field) {
                            OrderDateRangeFilter.Field.SUBMITTED -> submittedTo(it.end)
                            OrderDateRangeFilter.Field.CHARGED -> chargedTo(it.end)
                            else -> null
                        }
                    }
                }
    }

    // combines with the given specification with "and" unless it is null
    private inline fun <T> Specification<T>.optionalAnd(other: () -> Specification<T>?): Specification<T> =
            other()?.let { and(it) } ?: this

    // combines with the given specification with "or" unless it is null
    private inline fun <T> Specification<T>.optionalOr(other: () -> Specification<T>?): Specification<T> =
            other()?.let { or(it) } ?: this

    /**
     * This compares the id of the room association with the given roomId.
     */
    private fun roomEquals(roomId: Long): Specification<Order> =
            Specification { root, _, cb -> cb.equal(root.get<Any>("room").get<Any>("id"), roomId) }

    /**
     * A null or blank keyword returns null, so no text clause is added. "Flyer" becomes the
     * pattern "%flyer%", which is then tested against every listed field.
     */
    private fun contains(keyword: String?): Specification<Order>? = keyword?.takeIf(String::isNotBlank)
            ?.let(::containsPattern)
            ?.let {
                // idMatches receives the raw keyword rather than the pattern. "#00123" strips to
                // "123" and matches id 123. A keyword that isn't a number after stripping adds no
                // id clause.
                Specification.where(userIsLike(it))
                        .or(propertyIsLike("title", it))
                        .or(propertyIsLike("deliveryOptionName", it))
                        .or(propertyIsLike("deliveryOptionDetails", it))
                        .or(propertyIsLike("additionalInstructions", it))
                        .or(materialIsLike(it))
                        .or(paperStockIsLike(it))
                        .or(bindingIsLike(it))
                        .or(frontCoverIsLike(it))
                        .or(backCoverIsLike(it))
                        .or(laminatingIsLike(it))
                        .or(cuttingIsLike(it))
                        .or(collatingIsLike(it))
                        .or(foldingIsLike(it))
                        .or(packagingIsLike(it))
                        .or(customIsLike(it))
                        .or(customOperatorOnlyIsLike(it))
                        .optionalOr { idMatches(keyword) }
            }

    // accepts order numbers written like "#00123"
    private fun idMatches(keyword: String?): Specification<Order>? = keyword?.replaceFirst(Regex("^#?0*"), "")?.toLongOrNull()
            ?.let { Specification<Order> { root, _, cb -> cb.equal(root.get<Any>("id"), it) } }

    /**
     * The column is lowercased before LIKE, and the pattern arrives already lowercased with its
     * own wildcards, which makes the match case-insensitive.
     */
    private fun propertyIsLike(name: String, pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<String>(name)), pattern, '\\') }

    /**
     * This matches on the name of the user association.
     */
    private fun userIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("user").get<String>("name")), pattern, '\\') }
    private fun materialIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("material").get<String>("name")), pattern, '\\') }
    private fun paperStockIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> root.get<Any>("paperStock").let { p -> cb.or(*listOf("size", "color", "type").map { cb.like(cb.lower(p.get<String>(it)), pattern, '\\') }.toTypedArray()) } }
    private fun bindingIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.join<Order, Any>("binding", JoinType.LEFT).get<String>("name")), pattern, '\\') }
    private fun frontCoverIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("frontCover").get<String>("name")), pattern, '\\') }
    private fun backCoverIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("backCover").get<String>("name")), pattern, '\\') }
    private fun laminatingIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("laminating").get<String>("name")), pattern, '\\') }
    private fun cuttingIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("cutting").get<String>("name")), pattern, '\\') }
    private fun collatingIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("collating").get<String>("name")), pattern, '\\') }
    private fun foldingIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("folding").get<String>("name")), pattern, '\\') }
    private fun packagingIsLike(pattern: String): Specification<Order> =
            Specification { root, _, cb -> cb.like(cb.lower(root.get<Any>("packaging").get<String>("name")), pattern, '\\') }
    /**
     * custom and customOperatorOnly are compared on the values of their fields, through a subquery
     * so that an order without them stays in the search and one with several matching fields
     * appears once.
     */
    private fun customIsLike(pattern: String): Specification<Order> = fieldValueIsLike("custom", Custom::class.java, pattern)
    private fun customOperatorOnlyIsLike(pattern: String): Specification<Order> =
            fieldValueIsLike("customOperatorOnly", CustomOperatorOnly::class.java, pattern)
    private fun <C : CustomBase> fieldValueIsLike(name: String, type: Class<C>, pattern: String): Specification<Order> =
            Specification { root, query, cb ->
                val subquery = query.subquery(Long::class.javaObjectType)
                val custom = subquery.from(type)
                val field = custom.join<C, CustomField>("fields")
                cb.exists(subquery.select(custom.get("id")).where(
                        cb.equal(custom, root.join<Order, Any>(name, JoinType.LEFT)),
                        cb.like(cb.lower(field.get<String>("value")), pattern, '\\')))
            }

    /**
     * A null status adds no filter. Otherwise the status path must equal the given OrderStatus.
     */
    private fun statusIs(status: OrderStatus?): Specification<Order>? = status
            ?.let { Specification<Order> { root, _, cb -> cb.equal(root.get<Any>("status"), it) } }

    /**
     * A null productId adds no product filter.
     */
    private fun productIs(productId: Long?): Specification<Order>? = productId
            ?.let { Specification<Order> { root, _, cb -> cb.equal(root.get<Any>("product").get<Any>("id"), it) } }

    /**
     * A null time yields null, so that bound is left out of the filter.
     */
    private fun submittedFrom(time: Instant?): Specification<Order>? = time
            ?.let { Specification<Order> { root, _, cb -> cb.greaterThanOrEqualTo(root.get<Instant>("submitted"), it) } }
    private fun submittedTo(time: Instant?): Specification<Order>? = time
            ?.let { Specification<Order> { root, _, cb -> cb.lessThanOrEqualTo(root.get<Instant>("submitted"), it) } }
    /**
     * The charged bounds follow the same inclusive, null-skipping rule as the submitted ones.
     */
    private fun chargedFrom(time: Instant?): Specification<Order>? = time
            ?.let { Specification<Order> { root, _, cb -> cb.greaterThanOrEqualTo(root.get<Any>("payment").get<Instant>("chargedTime"), time) } }
    private fun chargedTo(time: Instant?): Specification<Order>? = time
            ?.let { Specification<Order> { root, _, cb -> cb.lessThanOrEqualTo(root.get<Any>("payment").get<Instant>("chargedTime"), time) } }

    /**
     * "50%_Off" is lowercased to "50%_off", then backslashes (the LIKE escape character) are
     * doubled and put before the % and the _, and the result is wrapped in % to give "%50\%\_off%".
     */
    private fun containsPattern(value: String) = "%${value.toLowerCase().replace("\\","\\\\").replace("%","\\%").replace("_","\\_")}%"
}
