/*
 * Verifies what BriretixDoc writes by running a booking through mockMvc and then reading the
 * resource.json snippet back with Jackson. Each test gives ticketDoc its own identifier, so the
 * snippets land in separate directories under target/generated-snippets and do not overwrite one
 * another. The cases cover a successful write and a failed write that keeps only the wrapper
 * fields. They also cover reusing one doc after update calls, enum and optional flags, and
 * equality by content.
 */
package com.briretix.rest.model

import com.briretix.rest.docs.BaseMvcTest
import com.briretix.rest.example.TicketController
import com.briretix.rest.example.TicketDocTest.Companion.bookRequest
import com.briretix.rest.example.TicketDocTest.Companion.ticketDoc
import com.briretix.rest.example.TicketErrorHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class BriretixDocTest : BaseMvcTest() {
    override var baseController: Any = TicketController()
    override var errorHandler: Any? = TicketErrorHandler()

    /**
     * The directory follows the identifier, so a failed doc is read under its failedIdentifier,
     * for example doc becomes doc-failed.
     */
    private fun snippet(identifier: String) =
        ObjectMapper().readTree(File("target/generated-snippets/$identifier/resource.json"))

    /**
     * Turns each element of a JSON array into the text of one field, keeping the array's order so
     * the result can be compared with an ordered list.
     */
    private fun JsonNode.texts(field: String) = map { it[field].asText() }

    @Test
    fun generateDocumentationWritesEndpointSnippet() {
        mockMvc.perform(bookRequest(2)).andDo(ticketDoc("doc-success").generateDocumentation())

        val json = snippet("doc-success")
        val request = json["request"]
        val response = json["response"]
        assertEquals("Book tickets", json["summary"].asText())
        assertEquals("Books tickets for a concert", json["description"].asText())
        assertEquals(listOf("ticket"), json["tags"].map { it.asText() })
        assertTrue(json["privateResource"].asBoolean())
        assertEquals("BookTicketRequest", request["schema"]["name"].asText())
        assertEquals("BookTicketResponse", response["schema"]["name"].asText())
        assertEquals(listOf("X-User-Id"), request["headers"].texts("name"))
        assertEquals(listOf("concertId"), request["pathParameters"].texts("name"))
        assertEquals(listOf("count", "seat"), request["queryParameters"].texts("name"))
        assertEquals(listOf("holder", "genre"), request["requestFields"].texts("path"))
        // Only the first request field, holder, is checked; its NotBlank comes from the @field
        // annotation on BookTicketRequest.
        assertEquals(
            listOf("jakarta.validation.constraints.NotBlank"),
            request["requestFields"][0]["attributes"]["validationConstraints"].texts("name")
        )
        // The wrapper params come first and the data.* params follow, eight paths in all.
        assertEquals(
            listOf("code", "message", "data", "data.id", "data.concertId", "data.holder", "data.genre", "data.count"),
            response["responseFields"].texts("path")
        )
    }

    @Test
    fun failedDocumentationWritesWrapperFieldsOnly() {
        mockMvc.perform(bookRequest(0)).andDo(ticketDoc("doc").failedDocumentation())

        val response = snippet("doc-failed")["response"]
        assertEquals(400, response["status"].asInt())
        // The data.* params are left out of the failed snippet, which matches the 400 body whose
        // data is null.
        assertEquals(listOf("code", "message", "data"), response["responseFields"].texts("path"))
    }

    @Test
    fun updatedDocDocumentsTheNextCase() {
        val doc = ticketDoc("doc-reuse")
        mockMvc.perform(bookRequest(2)).andDo(doc.generateDocumentation())
        // The updates are made after the success snippet is written, so only doc-reuse-bad-count
        // should reflect them; the last assertion checks that doc-reuse kept BookTicketResponse.
        doc.updateFailedIdentifier("doc-reuse-bad-count")
            .updateResponseSchema("ErrorResponse")
            .updateRequestQueryParams(arrayOf(BriretixParam("count", "a count below one")))
            .updateWrapperParams(arrayOf(BriretixParam("code", "error code"), BriretixParam("message", "reason"), BriretixParam("data", "none")))
        mockMvc.perform(bookRequest(0)).andDo(doc.failedDocumentation())

        val json = snippet("doc-reuse-bad-count")
        assertEquals("ErrorResponse", json["response"]["schema"]["name"].asText())
        // A single description is expected because the replacement query array drops seat.
        assertEquals(listOf("a count below one"), json["request"]["queryParameters"].texts("description"))
        assertEquals(listOf("error code", "reason", "none"), json["response"]["responseFields"].texts("description"))
        assertEquals("BookTicketResponse", snippet("doc-reuse")["response"]["schema"]["name"].asText())
    }

    @Test
    fun enumParamsListConstantsAndOptionalParamsAreOptional() {
        mockMvc.perform(bookRequest(2)).andDo(ticketDoc("doc-enum").generateDocumentation())

        val json = snippet("doc-enum")
        val query = json["request"]["queryParameters"]
        // genre has an enumClass, so its description becomes the constants joined with a comma and
        // a space in declaration order.
        assertEquals(listOf("ticket holder", "ROCK, JAZZ, CLASSIC"), json["request"]["requestFields"].texts("description"))
        // seat is flagged isEnum but has no enumClass, so its description stays "seat grade".
        assertEquals(listOf("number of tickets", "seat grade"), query.texts("description"))
        assertEquals(listOf("false", "true"), query.texts("optional"))
        // Of code, message and data, only data was marked isOptional.
        assertEquals(listOf("false", "false", "true"), json["response"]["responseFields"].take(3).map { it["optional"].asText() })
    }

    @Test
    fun equalsComparesArraysByContent() {
        // Two calls build separate arrays, yet the docs compare equal and hash alike.
        assertEquals(ticketDoc(), ticketDoc())
        assertEquals(ticketDoc().hashCode(), ticketDoc().hashCode())
        // Dropping genre leaves a one-element body-param array, which must make the docs differ.
        assertNotEquals(ticketDoc(), ticketDoc().updateRequestBodyParams(arrayOf(BriretixParam("holder", "ticket holder"))))
    }
}
