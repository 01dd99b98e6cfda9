/*
 * Thrown when the print server does not offer a feature a call needs, such as account selection
 * or shared accounts on a server version without them.
 */
package com.brarorex.barista.integration

class PapercutServiceNotSupportedException : RuntimeException("The print server does not support this request.")
