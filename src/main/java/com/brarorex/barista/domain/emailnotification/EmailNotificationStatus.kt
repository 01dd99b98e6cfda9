/*
 * Lists the outcomes an email notification attempt can record.
 */
package com.brarorex.barista.domain.emailnotification

enum class EmailNotificationStatus {
    OFF,
    SENT,
    ERROR_SENDING,
    ERROR_USER_MISSING_EMAIL,
    ERROR_MISSING_TEMPLATE,
    ERROR_RENDERING
}
