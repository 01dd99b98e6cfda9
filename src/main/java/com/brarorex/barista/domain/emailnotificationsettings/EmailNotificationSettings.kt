/*
 * Persists a room's settings for one type of customer email: whether it is sent, and the subject,
 * message, action link text and previous-comments heading it is rendered with. A new entry takes
 * its texts from the type's defaults. Entries sort by type, so a room's settings keep the order of
 * EmailNotificationType.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated

@Entity
class EmailNotificationSettings() : BaristaEntity(), Comparable<EmailNotificationSettings> {

    @Enumerated(EnumType.STRING)
    @Basic(optional = false)
    lateinit var type: EmailNotificationType
        private set

    @Basic(optional = false)
    var enabled: Boolean = true

    @Basic(optional = false)
    lateinit var subject: String

    /**
     * Several paragraphs fit; kept out of a CLOB because the settings load with every room.
     */
    @Column(nullable = false, length = 4000)
    lateinit var message: String

    @Basic(optional = false)
    lateinit var actionLinkText: String

    /**
     * Null for the types whose emails list no previous comments.
     */
    @Basic
    var previousCommentsHeading: String? = null

    constructor(type: EmailNotificationType, enabled: Boolean = true) : this() {
        this.type = type
        this.enabled = enabled
        this.subject = type.subject
        this.message = type.message
        this.actionLinkText = type.actionLinkText
        this.previousCommentsHeading = type.previousCommentsHeading
    }

    override fun compareTo(other: EmailNotificationSettings): Int = type.compareTo(other.type)

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("type", type.name)
                .add("enabled", enabled)
                .add("subject", subject)
                .add("message", message)
                .add("actionLinkText", actionLinkText)
                .add("previousCommentsHeading", previousCommentsHeading)
                .toString()
    }
}
