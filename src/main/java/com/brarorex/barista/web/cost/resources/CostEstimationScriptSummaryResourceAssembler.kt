/*
 * Converts cost estimation scripts into CostEstimationScriptSummaryResources with a self link built
 * from ModifyCostEstimationScriptController's mapping. Spring MVC builds it through its
 * no-argument constructor when a handler takes it as an argument.
 */
package com.brarorex.barista.web.cost.resources

import com.brarorex.barista.domain.cost.CostEstimationScript
import com.brarorex.barista.web.cost.ModifyCostEstimationScriptController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport

class CostEstimationScriptSummaryResourceAssembler : IdentifiableResourceAssemblerSupport<CostEstimationScript, CostEstimationScriptSummaryResource>(
    ModifyCostEstimationScriptController::class.java,
    CostEstimationScriptSummaryResource::class.java
) {
    override fun instantiateResource(entity: CostEstimationScript): CostEstimationScriptSummaryResource =
        CostEstimationScriptSummaryResource(entity)

    override fun toResource(entity: CostEstimationScript): CostEstimationScriptSummaryResource =
        createResource(entity)
}
