/*
 * Defines each customer email notification with its template name and default subject, message,
 * action link text and optional previous-comments heading. Subjects and messages are raw strings
 * in which ${'$'} and ${"$"} both produce a literal dollar sign. So $roomName and similar stay as
 * placeholders for later substitution, not Kotlin interpolation.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.google.common.base.MoreObjects

/**
 * variables lists the placeholder names each type offers, and comment fields use dotted names such
 * as comment.createdBy. previousCommentsHeading defaults to null and is set only for
 * CUSTOMER_RECEIVED_OPERATOR_COMMENT.
 */
enum class EmailNotificationType(
    val templateName: String, val subject: String, val message: String,
    val actionLinkText: String, val previousCommentsHeading: String? = null, val variables: List<String>
) {

  CUSTOMER_ORDER_SUBMITTED(
      templateName = "customer-order-submitted",
      subject = """Your ${'$'}productName order has been submitted to ${'$'}roomName.""",
      message = """Hi, there!

Your ${"$"}roomName order of ${"$"}productName has been submitted.""",
      actionLinkText = "View Order",
      variables = listOf("customerName", "roomName", "productName")
  ),
  /**
   * Both status types share one template name and differ only in their texts.
   */
  CUSTOMER_ORDER_STATUS_IN_PROGRESS(
      templateName = "customer-order-status-updated",
      subject = """Your ${'$'}roomName order of ${'$'}productName is now in progress.""",
      message = """Hi, there!

We have started processing your ${"$"}roomName order of ${"$"}productName.""",
      actionLinkText = "View Order",
      variables = listOf("customerName", "roomName", "productName")
  ),
  CUSTOMER_ORDER_STATUS_COMPLETED(
      templateName = "customer-order-status-updated",
      subject = """Your ${'$'}roomName order of ${'$'}productName has been completed.""",
      message = """Hi, there!

Your ${"$"}roomName order of ${"$"}productName has been completed.""",
      actionLinkText = "View Order",
      variables = listOf("customerName", "roomName", "productName")
  ),
  CUSTOMER_RECEIVED_OPERATOR_COMMENT(
      templateName = "customer-received-operator-comment",
      subject = """A new comment has been posted on your ${'$'}roomName order of ${'$'}productName.""",
      message = """Hi, there!

${'$'}comment.createdBy left a comment on your order with ${"$"}roomName!""",
      actionLinkText = "Reply",
      previousCommentsHeading = "Previous Message(s)",
      variables = listOf("customerName", "roomName", "productName", "comment.createdBy", "comment.createdOn")
  );

  /**
   * Leaves out variables, so the string shows only the template name and the texts.
   */
  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("templateName", templateName)
        .add("subject", subject)
        .add("message", message)
        .add("actionLinkText", actionLinkText)
        .add("previousCommentsHeading", previousCommentsHeading)
        .toString()
  }
}
