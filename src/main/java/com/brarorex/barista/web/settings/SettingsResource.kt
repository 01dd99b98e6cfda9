/*
 * Carries the settings values that SettingsController returns to the client. Jackson writes each
 * public val as a JSON property under its own name. Because it extends ResourceSupport, it can
 * also carry links.
 */
package com.brarorex.barista.web.settings

import com.google.common.base.MoreObjects
import com.brarorex.barista.configuration.FeatureToggles
import org.springframework.hateoas.ResourceSupport

/**
 * Every value is a required constructor argument. Adding a setting means adding a parameter here
 * and passing it from SettingsController.
 */
class SettingsResource(

        /** Absolute path to the rooms config  */
        val roomsConfigPath: String,

        /** Currency settings  */
        val currency: String,

        /** Max File Upload size  */
        val fileUploadMaxSize: Long,

        /** Active Profiles  */
        val activeProfiles: List<String>,

        /** File type black list  */
        val fileTypeBlacklist: List<String>,

        /** Feature toggles  */
        val featureToggles: FeatureToggles,

        /** Define the number of decimal places to show (if any)  */
        val decimalPlaces: Int,

        /** Disable Gravatar  */
        val disableGravatar: Boolean) : ResourceSupport() {

    /**
     * Prints every value, in an order different from the constructor, and leaves out any links.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("currency", currency)
                .add("fileUploadMaxSize", fileUploadMaxSize)
                .add("roomsConfigPath", roomsConfigPath)
                .add("activeProfiles", activeProfiles)
                .add("fileTypeBlacklist", fileTypeBlacklist)
                .add("featureToggles", featureToggles)
                .add("decimalPlaces", decimalPlaces)
                .add("disableGravatar", disableGravatar)
                .toString()
    }
}
