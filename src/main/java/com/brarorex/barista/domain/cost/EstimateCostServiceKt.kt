/*
 * Typed readers for properties of the object a cost script returns, turning missing, non-finite or
 * wrongly typed values into ScriptEvaluationError.
 */
@file:JvmName("EstimateCostServiceKt")

package com.brarorex.barista.domain.cost

import org.mozilla.javascript.NativeObject

// Reads a script result property, rejecting missing required values and non-finite numbers
inline fun <reified T> NativeObject.extract(name: String): T = get(name).let {
    when {
        // null !is T holds only for non-nullable T, so extract<CharSequence?> lets null through.
        it == null && null !is T -> throw EstimateCostService.ScriptEvaluationError("`$name` must not be NULL")
        // NaN and Infinity from script arithmetic are rejected here.
        it is Number && !it.toDouble().isFinite() -> throw EstimateCostService.ScriptEvaluationError("`$name` is not a number")
        else -> try {
            it as T
        } catch (e: ClassCastException) {
            throw EstimateCostService.ScriptEvaluationError("`$name` must be ${T::class.simpleName}")
        }
    }
}

// Reads a script result property, falling back to the given default when it is missing
inline fun <reified T> NativeObject.extract(name: String, default: T): T = (get(name)
    ?: return default).let {
    when {
        else -> try {
            // A missing property already returned the default, so only present values are cast.
            it as T
        } catch (e: ClassCastException) {
            throw EstimateCostService.ScriptEvaluationError("`$name` must be ${T::class.simpleName}")
        }
    }
}
