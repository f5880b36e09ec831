/*
 * Documents the booking endpoint through BriretixDoc, pairing a successful request with
 * generateDocumentation and a rejected one with failedDocumentation. The companion's bookRequest
 * and ticketDoc are also imported by the other test classes, so changing the request or the
 * descriptors changes what those tests assert.
 */
package com.briretix.rest.example

import com.briretix.rest.docs.BaseMvcTest
import com.briretix.rest.model.BriretixDoc
import com.briretix.rest.model.BriretixParam
import com.briretix.rest.model.ResponseHeader
import org.junit.jupiter.api.Test
import org.springframework.http.MediaType
import org.springframework.restdocs.mockmvc.RestDocumentationRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

class TicketDocTest : BaseMvcTest() {
    override var baseController: Any = TicketController()
    /**
     * Supplies TicketErrorHandler so the rejected booking can be answered with a 400 instead of
     * the exception escaping the call.
     */
    override var errorHandler: Any? = TicketErrorHandler()

    @Test
    fun bookTicket() {
        mockMvc.perform(bookRequest(2))
            .andExpect(status().isOk)
            .andDo(ticketDoc().generateDocumentation())
    }

    @Test
    fun bookTicketFails() {
        // A count of 0 fails the require check in book, and the snippet goes under
        // failedIdentifier, book-ticket-failed by default.
        mockMvc.perform(bookRequest(0))
            .andExpect(status().isBadRequest)
            .andDo(ticketDoc().failedDocumentation())
    }

    companion object {
        /**
         * Builds a POST to concert 7 with the given count, a fixed user header and a JAZZ body for
         * Kim; any count below one gives the failure case.
         */
        fun bookRequest(count: Int) = post("/concerts/{concertId}/tickets", 7)
            .queryParam("count", count.toString())
            .header("X-User-Id", "user-1")
            .contentType(MediaType.APPLICATION_JSON)
            .content("""{"holder":"Kim","genre":"JAZZ"}""")

        /**
         * The order of each descriptor array matters, because BriretixDocTest compares names and
         * paths as ordered lists, for example code, message, data, then the five data.* paths. The
         * seat query parameter is described as optional but bookRequest never sends it. The sample
         * objects mirror bookRequest(2): concert 7, Kim, JAZZ and count 2.
         */
        fun ticketDoc(identifier: String = "book-ticket") = BriretixDoc(
            identifier = identifier,
            failedIdentifier = "$identifier-failed",
            tagList = arrayOf("ticket"),
            summary = "Book tickets",
            description = "Books tickets for a concert",
            requestSchema = "BookTicketRequest",
            requestHeaders = arrayOf(ResponseHeader("X-User-Id", "booking user")),
            requestPathParams = arrayOf(BriretixParam("concertId", "concert id")),
            requestQueryParams = arrayOf(
                BriretixParam("count", "number of tickets"),
                BriretixParam("seat", "seat grade", isOptional = true, isEnum = true)
            ),
            requestBodyClazz = BookTicketRequest("Kim", Genre.JAZZ),
            requestBodyParams = arrayOf(
                BriretixParam("holder", "ticket holder"),
                BriretixParam("genre", "genre", isEnum = true, enumClass = Genre::class.java)
            ),
            responseSchema = "BookTicketResponse",
            wrapperClazz = ApiResponse<Ticket>(0, "OK"),
            wrapperBriretixParams = arrayOf(
                BriretixParam("code", "result code"),
                BriretixParam("message", "result message"),
                BriretixParam("data", "booked ticket", isOptional = true)
            ),
            responseDataClazz = Ticket(1, 7, "Kim", Genre.JAZZ, 2),
            responseDataParams = arrayOf(
                BriretixParam("data.id", "ticket id"),
                BriretixParam("data.concertId", "concert id"),
                BriretixParam("data.holder", "ticket holder"),
                BriretixParam("data.genre", "genre", isEnum = true, enumClass = Genre::class.java),
                BriretixParam("data.count", "number of tickets")
            )
        )
    }
}
