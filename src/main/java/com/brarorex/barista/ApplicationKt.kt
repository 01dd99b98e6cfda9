/*
 * Starts the application and reacts to its lifecycle events. main builds a SpringApplication,
 * attaches the listeners and runs it. The prepared event fires before the context is refreshed, so
 * the Derby system properties get defaults before any bean can boot the database. The ready event
 * then runs the migrations, and under the production profile it deletes the installer marker file.
 * The failure and close events only log.
 */
@file:JvmName("ApplicationKt")

package com.brarorex.barista

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.migration.FixForProductsConfigurationMigration
import com.brarorex.barista.migration.fixFilePermissionsForDefaultRoomConfigurationFiles
import com.brarorex.barista.migration.migrateEmailNotificationSettings
import mu.KotlinLogging
import org.springframework.boot.SpringApplication
import org.springframework.boot.context.event.ApplicationFailedEvent
import org.springframework.boot.context.event.ApplicationPreparedEvent
import org.springframework.boot.context.event.ApplicationReadyEvent
import org.springframework.context.ApplicationListener
import org.springframework.context.event.ContextClosedEvent
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths

private val log = KotlinLogging.logger {}

/**
 *  Runs the application using the [Application] main class.
 *
 *  @param args The application arguments.
 */
fun main(args: Array<String>) {
    log.debug { "Starting application" }
    SpringApplication(Application::class.java).apply {
        addListeners(applicationPrepare)
        addListeners(applicationFailed)
        addListeners(applicationReady)
        addListeners(contextClosed)
        // Only the main path registers this migration listener; Application.configure does not add
        // it.
        addListeners(FixForProductsConfigurationMigration())
        // The spread operator passes the array as varargs.
        run(*args)
    }
}

/**
 * Load Derby Configuration
 */
fun loadDerbyConfiguration() {

    log.debug { "load derby configurations" }

    val derbyHomeKey = "derby.system.home"
    val derbyTempFolderKey = "derby.storage.tempDirectory"

    val currentDerbyHome: String? = System.getProperty(derbyHomeKey)

    // Defaults are filled only when the property is null or empty, so a value supplied with -D on
    // the command line is kept.
    if (currentDerbyHome.isNullOrEmpty()) {
        log.warn { "$derbyHomeKey is empty. Setting it to the default value" }
        // The relative path resolves against the working directory; started in /opt/app, the home
        // becomes /opt/app/data/derby.
        val defaultDerbyHomeFolder = File("data/derby/")
        System.setProperty(derbyHomeKey, defaultDerbyHomeFolder.absolutePath)
    }

    if (System.getProperty(derbyTempFolderKey).isNullOrEmpty()) {
        log.warn { "$derbyTempFolderKey is empty. Setting it to the default value" }
        // With java.io.tmpdir set to /tmp, this gives /tmp/job-ticketing/data/derby/tmp.
        val tmpFolder = File("${System.getProperty("java.io.tmpdir")}/job-ticketing/data/derby/tmp")
        System.setProperty(derbyTempFolderKey, tmpFolder.absolutePath)
    }

    log.debug { "$derbyHomeKey: ${System.getProperty(derbyHomeKey)}" }
    log.debug { "$derbyTempFolderKey: ${System.getProperty(derbyTempFolderKey)}" }
}

/**
 * Loads the Derby configuration once the application is prepared.
 */
internal val applicationPrepare = ApplicationListener<ApplicationPreparedEvent> { event ->
    event.applicationContext?.run {
        // Runs only when the event carries a context; the context itself is not used.
        loadDerbyConfiguration()
    }
}

/**
 * Logs the failure of the application start-up.
 */
internal val applicationFailed = ApplicationListener<ApplicationFailedEvent> { event ->
    event.applicationContext?.run {
        // The context can be null when start-up fails before it is created, and then only the
        // exception below is logged.
        log.info { "Application context: ${event.applicationContext.id}" }
        log.info { "Application start time: ${event.applicationContext.startupDate}" }
    }
    log.error(event.exception) { "Application failed to start" }
}

/**
 * Runs the start-up migrations and logs that the application is ready.
 */
internal val applicationReady = ApplicationListener<ApplicationReadyEvent> { event ->

    // Auto-migration of the email notification settings.
    migrateEmailNotificationSettings(event.applicationContext)

    // Only in the production environment.
    if (event.applicationContext.environment.acceptsProfiles("production")) {
        // migration: fix file permissions for default room configuration files.
        fixFilePermissionsForDefaultRoomConfigurationFiles(
            event.applicationContext.getBean(ApplicationSettings::class.java).roomsConfigLocation.file
        )

        // Runs after the migrations above, and only under the production profile.
        removeInstallerWaitingForApplicationReadyFile()

    }

    log.info { "Application context: ${event.applicationContext.id}" }
    log.info { "Active profiles: ${event.applicationContext.environment.activeProfiles.joinToString()}" }
    log.info { "Application is ready" }

}

/**
 * Attached only by main, so a servlet container deployment does not log the close.
 */
private val contextClosed = ApplicationListener<ContextClosedEvent> {
    log.info { "Application context closed" }
}


private const val INSTALLER_WAITING_FOR_APPLICATION_READY_FILE = ".installer-waiting-for-application-ready"

internal fun removeInstallerWaitingForApplicationReadyFile() {
    try {
        // The path is relative to the working directory, as in
        // app/.installer-waiting-for-application-ready.
        val installerWaitingForApplicationReadyFile = Paths.get("app", INSTALLER_WAITING_FOR_APPLICATION_READY_FILE)
        if (Files.exists(installerWaitingForApplicationReadyFile)) {
            log.debug ("Deleting '{}' file.", INSTALLER_WAITING_FOR_APPLICATION_READY_FILE)
            Files.delete(installerWaitingForApplicationReadyFile)
        }
    } catch (e: IOException) {
        // The failure is logged as a warning and not rethrown, so the ready listener still logs
        // that the application is ready.
        log.warn("Unable to delete '{}' file. Details: {}", INSTALLER_WAITING_FOR_APPLICATION_READY_FILE, e.message)
    }
}
