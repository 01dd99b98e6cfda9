/*
 * Serves the images of products and of their options under /api/products/images/{image}. A name
 * is looked up first among the custom images the operators put in the custom images folder
 * (config/custom-images), then among the stock images shipped in config/stock-images, where the
 * default product image product-default.svg lives. An unknown name answers 404.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.configuration.settings.ApplicationSettings
import mu.KotlinLogging
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.http.MediaType
import org.springframework.http.MediaTypeFactory
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import java.io.File

@RestController
@RequestMapping(path = ["/api/products/images"])
class ProductsImagesController(private val applicationSettings: ApplicationSettings) {

    private val log = KotlinLogging.logger {}

    /**
     * The pattern keeps the extension in the variable ("poster.png", not "poster"). Product links
     * carry the name passed through ImageFileNameEncoder, so the variable holds the encoded name;
     * option links carry the plain name. Both are tried, the name as received first.
     */
    @GetMapping("/{image:.+}")
    operator fun invoke(@PathVariable image: String): ResponseEntity<Resource> {
        val names = listOfNotNull(image, ImageFileNameEncoder.decode(image)).distinct()
        val file = names.asSequence()
                .flatMap { name -> sequenceOf(
                        find(applicationSettings.customImagesConfigLocation, name),
                        find(applicationSettings.stockImagesConfigLocation, name)) }
                .filterNotNull()
                .firstOrNull()
        if (file == null) {
            log.debug { "Product image '$image' not found." }
            return ResponseEntity.notFound().build()
        }
        val contentType = MediaTypeFactory.getMediaType(file.name).orElse(MediaType.APPLICATION_OCTET_STREAM)
        return ResponseEntity.ok()
                .contentType(contentType)
                .contentLength(file.length())
                .lastModified(file.lastModified())
                .body(FileSystemResource(file))
    }

    /**
     * The file of that name directly inside the folder, if it is a readable regular file. A name
     * that reaches outside the folder ("../x", "a/b") or is no valid path finds nothing.
     */
    private fun find(location: Resource, name: String): File? {
        val folder = location.file.absoluteFile.toPath().normalize()
        val path = runCatching { folder.resolve(name).normalize() }.getOrNull() ?: return null
        if (path.parent != folder) return null
        return path.toFile().takeIf { it.isFile && it.canRead() }
    }
}
