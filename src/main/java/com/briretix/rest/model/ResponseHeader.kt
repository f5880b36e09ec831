/*
 * Pairs a response header's name with its description; both values are fixed once constructed.
 */
package com.briretix.rest.model

data class ResponseHeader(
    val name: String,
    val description: String
)
