/*
 * Provides the Commons FileUpload multipart resolver. Its bean name, multipartResolver, is the one
 * DispatcherServlet looks up, and the "resolver" qualifier is how SettingsController asks for it.
 * Each uploaded file may be at most fileUploadMaxSize, a size such as "100MB" (a plain number is
 * bytes).
 */
package com.brarorex.barista.configuration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.util.unit.DataSize
import org.springframework.web.multipart.commons.CommonsMultipartResolver

@Configuration
class MultipartConfiguration {

    @Bean(name = ["multipartResolver"])
    @Qualifier("resolver")
    fun multipartResolver(applicationSettings: ApplicationSettings): CommonsMultipartResolver =
        CommonsMultipartResolver().apply {
            setMaxUploadSizePerFile(DataSize.parse(applicationSettings.fileUploadMaxSize.trim()).toBytes())
        }
}
