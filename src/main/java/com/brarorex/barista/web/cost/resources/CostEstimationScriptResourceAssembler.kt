/*
 * Converts cost estimation scripts into CostEstimationScriptResources with a self link built from
 * ModifyCostEstimationScriptController's mapping, e.g. /api/costEstimationScripts/7 for id 7.
 * Spring MVC builds it through its no-argument constructor when a handler takes it as an argument.
 */
package com.brarorex.barista.web.cost.resources

import com.brarorex.barista.domain.cost.CostEstimationScript
import com.brarorex.barista.web.cost.ModifyCostEstimationScriptController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport

class CostEstimationScriptResourceAssembler : IdentifiableResourceAssemblerSupport<CostEstimationScript, CostEstimationScriptResource>(
    ModifyCostEstimationScriptController::class.java,
    CostEstimationScriptResource::class.java
) {
    /**
     * Needed because the resource has no no-argument constructor for the base class to call.
     */
    override fun instantiateResource(entity: CostEstimationScript): CostEstimationScriptResource =
        CostEstimationScriptResource(entity)

    override fun toResource(entity: CostEstimationScript): CostEstimationScriptResource =
        createResource(entity)
}
