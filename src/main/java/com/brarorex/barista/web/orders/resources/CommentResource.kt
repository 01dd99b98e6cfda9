/*
 * One comment on an order as the API shows it, copied from the entity at construction and exposed
 * as a HAL item with relation "comment", or "comments" in collections: who wrote it and when, the
 * text, whether it is internal (operators only) and how the customer's email about it went.
 */
package com.brarorex.barista.web.orders.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.comment.Comment
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus
import com.brarorex.barista.domain.user.User
import java.time.Instant
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "comment", collectionRelation = "comments")
class CommentResource(entity: Comment) : ResourceSupport() {

  @JsonProperty
  private val id: Long = entity.id

  @JsonProperty
  private val orderId: Long = entity.order.id

  @JsonProperty
  private val user: User = entity.user

  @JsonProperty
  private val text: String = entity.text

  @JsonProperty
  private val internal: Boolean = entity.isInternal

  @JsonProperty
  private val submitted: Instant = entity.submitted

  /**
   * Null while no email was attempted: internal comments, the customer's own comments, and an
   * operator's comment whose email is still being sent.
   */
  @JsonProperty
  private val emailNotificationStatus: EmailNotificationStatus? = entity.emailNotificationStatus

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("orderId", orderId)
        .add("user", user)
        .add("text", text)
        .add("internal", internal)
        .add("submitted", submitted)
        .add("emailNotificationStatus", emailNotificationStatus)
        .toString()
  }
}
