/*
 * Bundles a room with its definition and description files for migration.
 */
package com.brarorex.barista.migration

import java.io.File

data class ProductFiles(val room: Room, val definition: File, val description: File)
