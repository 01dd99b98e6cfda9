/*
 * Unchecked exception for an order submitted to a sandbox room that already holds as many orders
 * as a sandbox room may have.
 */
package com.brarorex.barista.domain.order

class SandboxOrdersLimitReachedException : RuntimeException("Sandbox room orders limit reached.")
