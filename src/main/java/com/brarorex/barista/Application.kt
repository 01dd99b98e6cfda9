/*
 * Bootstraps the Spring Boot application so it can also be deployed as a servlet in an external
 * container. The annotations turn on scheduled and asynchronous methods and caching, and bind
 * ApplicationSettings from configuration properties. Entity scanning covers this package and
 * Jsr310JpaConverters, so java.time fields in entities can be persisted. configure registers the
 * prepare, failed and ready listeners that main also adds.
 */
package com.brarorex.barista

import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.autoconfigure.domain.EntityScan
import org.springframework.boot.builder.SpringApplicationBuilder
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer
import org.springframework.cache.annotation.EnableCaching
import org.springframework.data.jpa.convert.threeten.Jsr310JpaConverters
import org.springframework.scheduling.annotation.EnableAsync
import org.springframework.scheduling.annotation.EnableScheduling

/**
 *  Main application entry point, for Spring Boot.
 */
@SpringBootApplication
@EnableScheduling
@EnableAsync
@EnableCaching
@EnableConfigurationProperties(ApplicationSettings::class)
@EntityScan(basePackageClasses = [Application::class, Jsr310JpaConverters::class])
class Application : SpringBootServletInitializer() {

    /**
     *  Configures the application using the [SpringApplicationBuilder].
     *  @param application The [SpringApplicationBuilder].
     *  @return The same [SpringApplicationBuilder] to allow chaining.
     */
    override fun configure(application: SpringApplicationBuilder): SpringApplicationBuilder {
        // apply returns the same builder, so the container's chain continues; the listeners must
        // be attached before the context is prepared so that the Derby defaults are set in time.
        return application.apply {
            listeners(applicationPrepare)
            listeners(applicationFailed)
            listeners(applicationReady)
            sources(Application::class.java)
        }
    }

}
