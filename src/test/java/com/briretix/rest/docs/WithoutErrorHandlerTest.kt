/*
 * Sends a booking for three tickets through TicketController with errorHandler left unset, unlike
 * the other test classes, and expects a 200 response whose data.count echoes the requested 3.
 */
package com.briretix.rest.docs

import com.briretix.rest.example.TicketController
import com.briretix.rest.example.TicketDocTest.Companion.bookRequest
import org.junit.jupiter.api.Test
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

class WithoutErrorHandlerTest : BaseMvcTest() {
    override var baseController: Any = TicketController()

    @Test
    fun controllerAnswersWithoutErrorHandler() {
        mockMvc.perform(bookRequest(3))
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.data.count").value(3))
    }
}
