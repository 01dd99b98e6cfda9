/*
 * Holds the application's configuration, bound from top-level property keys because the annotation
 * has no prefix. Nested groups such as https, papercut, order notifications and email notification
 * are separate settings objects. The default locations are relative file system paths, so they
 * resolve against the process's working directory.
 */
package com.brarorex.barista.configuration.settings

import javax.validation.constraints.Max
import javax.validation.constraints.Min
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.validation.annotation.Validated

@ConfigurationProperties
@Validated
data class ApplicationSettings(
    var https: HttpsSettings = HttpsSettings(),
    var papercut: PapercutSettings = PapercutSettings(),
    var emailTemplatesLocation: Resource = FileSystemResource("config/email-notifications"),
    var roomsConfigLocation: Resource = FileSystemResource("config/rooms"),

    val stockImagesConfigLocation: Resource = FileSystemResource("config/stock-images"),
    val customImagesConfigLocation: Resource = FileSystemResource("config/custom-images"),
    var jobFileStoreLocation: FileSystemResource = FileSystemResource("data/files"),
    var onboardingLocation: String = "data/onboarding",
    var currency: String = "$",
    @field:Min(0)
    @field:Max(5)
    var decimalPlaces: Int = 2,
    var productImageSizeLimit: Int = 250,
    var fileUploadMaxSize: String = "100MB",
    var fileTypeBlacklist: List<String> = emptyList(),
    var orderNotifications: OrderNotificationsSettings = OrderNotificationsSettings(),
    var pdfQuickPageAnalysis: Boolean = false,
    var disableGravatar: Boolean = false,
    var emailNotification: EmailNotificationSettings = EmailNotificationSettings()
)
