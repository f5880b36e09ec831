/*
 * Describes one parameter by its name, description, optionality and enum type; only the name can
 * be reassigned.
 */
package com.briretix.rest.model

data class BriretixParam(
    var name: String,
    val description: String,
    val isOptional: Boolean = false,
    val isEnum: Boolean = false,
    val enumClass: Class<out Enum<*>>? = null,
)
