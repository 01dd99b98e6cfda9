/*
 * Persists an uploaded job file: its original name and size, who uploaded it and when, where the
 * store keeps its content (storeId, relative to the store's folder), its page analysis and the page
 * counts used for cost estimation. Deletion is soft: the row stays, flagged with time and user.
 */
package com.brarorex.barista.domain.jobfile

import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.user.User
import java.time.Instant
import javax.persistence.AttributeOverride
import javax.persistence.AttributeOverrides
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Embedded
import javax.persistence.Entity
import javax.persistence.ManyToOne

@Entity
class JobFile() : BaristaEntity() {

    @Basic(optional = false)
    lateinit var name: String
        private set

    @Basic(optional = false)
    var size: Long = 0
        private set

    @Basic(optional = false)
    lateinit var uploadedOn: Instant
        private set

    @ManyToOne
    var uploadedBy: User? = null
        private set

    @Basic(optional = false)
    var deleted: Boolean = false
        private set

    @Basic
    var deletedOn: Instant? = null
        private set

    @ManyToOne
    var deletedBy: User? = null
        private set

    /**
     * Path of the content relative to the store's folder, with forward slashes. Internal, so it is
     * left out of JSON.
     */
    @JsonIgnore
    @Basic(optional = false)
    lateinit var storeId: String

    @Embedded
    @AttributeOverrides(
            AttributeOverride(name = "colorPages", column = Column(name = "page_metadata_color_pages", nullable = false)),
            AttributeOverride(name = "grayscalePages", column = Column(name = "page_metadata_grayscale_pages", nullable = false))
    )
    var pageMetadata: PageMetadata = PageMetadata()

    /**
     * A successful analysis also sets pageMetadata from its counts; the customer or an operator may
     * change those later. JPA reads and writes the field directly, so loading does not run this.
     */
    @Embedded
    @AttributeOverrides(
            AttributeOverride(name = "status", column = Column(name = "page_analysis_status")),
            AttributeOverride(name = "colorPages", column = Column(name = "page_analysis_color_pages")),
            AttributeOverride(name = "grayscalePages", column = Column(name = "page_analysis_grayscale_pages"))
    )
    var pageAnalysis: PageAnalysis? = null
        set(value) {
            field = value
            if (value?.status == PageAnalysis.Status.SUCCESS) {
                pageMetadata = PageMetadata(colorPages = value.colorPages ?: 0, grayscalePages = value.grayscalePages ?: 0)
            }
        }

    /**
     * Takes name, size and storeId from what the store saved; uploadedOn is now.
     */
    constructor(metadata: JobFileStore.Metadata, uploadedBy: User?) : this() {
        this.name = metadata.name
        this.size = metadata.size
        this.storeId = metadata.storeId
        this.uploadedOn = Instant.now()
        this.uploadedBy = uploadedBy
    }

    /**
     * Calling this again does nothing, so deletedOn and deletedBy keep the first call's values.
     */
    fun softDelete(deletedBy: User?) {
        if (!deleted) {
            deleted = true
            deletedOn = Instant.now()
            this.deletedBy = deletedBy
        }
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("size", size)
                .add("uploadedOn", uploadedOn)
                .add("uploadedBy", uploadedBy?.id)
                .add("deleted", deleted)
                .add("deletedOn", deletedOn)
                .add("deletedBy", deletedBy?.id)
                .add("storeId", storeId)
                .add("pageAnalysis", pageAnalysis)
                .add("pageMetadata", pageMetadata)
                .toString()
    }
}
