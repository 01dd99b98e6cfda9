/*
 * Changes the name, description or content of an existing cost estimation script. Only the texts
 * present in the request change; the updated script is saved and returned.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.web.cost.ModifyCostEstimationScriptRequest
import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ModifyCostEstimationScriptService(private val costEstimationScriptRepository: CostEstimationScriptRepository) {

    private val log = KotlinLogging.logger {}

    /**
     * The script is looked up first, so an unknown id gives CostEstimationScriptNotFound even for
     * an invalid request.
     */
    @Transactional
    @Throws(CostEstimationScriptNotFound::class, ModifyCostEstimationScriptRequest.InvalidRequest::class)
    operator fun invoke(id: Long, request: ModifyCostEstimationScriptRequest): CostEstimationScript {
        val script = costEstimationScriptRepository.findById(id).orElseThrow { CostEstimationScriptNotFound() }
        request.validate()
        script.modify(request.name?.trim(), request.description, request.content)
        return costEstimationScriptRepository.save(script).also {
            log.info { "Cost estimation script modified: $it" }
        }
    }

    class CostEstimationScriptNotFound : RuntimeException()
}
