/*
 * Wraps an uploaded JobFile in a HATEOAS resource: the job file's own JSON fields plus a self link
 * built from DownloadJobFileController's mapping and the file id, for example /files/7 for id 7.
 * UploadJobFileController answers with it and uses the self link as the Location header.
 */
package com.brarorex.barista.web.jobfiles.resources

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.web.jobfiles.DownloadJobFileController
import org.springframework.hateoas.Resource
import org.springframework.hateoas.ResourceAssembler
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.stereotype.Component

@Component
class JobFileResourceAssembler : ResourceAssembler<JobFile, Resource<JobFile>> {

    override fun toResource(entity: JobFile): Resource<JobFile> =
        Resource(entity, linkTo(DownloadJobFileController::class.java).slash(entity.id).withSelfRel())
}
