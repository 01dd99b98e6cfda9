/*
 * Local copy of a print server user, keyed by the print server's id (externalId). Orders,
 * comments, payments and notifications point at it; UserService refreshes the name, full name and
 * email from the print server. displayName is the full name, or the user name when that is blank.
 */
package com.brarorex.barista.domain.user

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.utils.isNotNullNorBlank
import com.google.common.base.MoreObjects
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity

@Entity
class User(
    externalId: Long,
    name: String,
    fullName: String?,
    email: String?
) : BaristaEntity() {

    @Column(nullable = false, unique = true)
    val externalId: Long = externalId

    /**
     * The user name on the print server.
     */
    @Column(nullable = false)
    var name: String = name
        private set

    @Basic
    var fullName: String? = fullName
        private set

    @Basic
    var email: String? = email
        private set

    /**
     * Not stored; derived like BaristaPrincipal.getDisplayName.
     */
    val displayName: String
        get() = if (fullName.isNotNullNorBlank()) fullName!! else name

    /**
     * Takes the print server's current values; unchanged values leave the row untouched.
     */
    fun update(name: String, fullName: String?, email: String?) {
        this.name = name
        this.fullName = fullName
        this.email = email
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("externalId", externalId)
            .add("name", name)
            .add("fullName", fullName)
            .add("email", email)
            .toString()
    }
}
