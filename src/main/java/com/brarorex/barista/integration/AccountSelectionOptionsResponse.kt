/*
 * Which accounts the print server lets a user charge: the user's personal account, a shared
 * account picked from the list of shared accounts, or a shared account selected by its pin.
 */
package com.brarorex.barista.integration

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AccountSelectionOptionsResponse(
    val personalAccountAllowed: Boolean = false,
    val sharedAccountListAllowed: Boolean = false,
    val sharedAccountPinAllowed: Boolean = false
)
