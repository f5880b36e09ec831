/*
 * Provides the booking endpoint and error mapping that the documentation tests exercise. book
 * reads the concert id from the path, count from the query, a user header and a validated JSON
 * body. It returns a Ticket wrapped in ApiResponse with code 0. A count below one makes require
 * throw IllegalArgumentException, which TicketErrorHandler turns into a 400 response with code
 * 400.
 */
package com.briretix.rest.example

import jakarta.validation.Valid
import jakarta.validation.constraints.NotBlank
import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestHeader
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseStatus
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.bind.annotation.RestControllerAdvice

enum class Genre { ROCK, JAZZ, CLASSIC }

data class BookTicketRequest(@field:NotBlank val holder: String, val genre: Genre)

data class Ticket(val id: Long, val concertId: Long, val holder: String, val genre: Genre, val count: Int)

// The service's wrapper for every response body
data class ApiResponse<T>(val code: Int, val message: String, val data: T? = null)

@RestController
class TicketController {
    @PostMapping("/concerts/{concertId}/tickets")
    fun book(
        @PathVariable concertId: Long,
        @RequestParam count: Int,
        @RequestHeader("X-User-Id") userId: String,
        @Valid @RequestBody request: BookTicketRequest
    ): ApiResponse<Ticket> {
        // bookRequest(0) in the tests fails here, so the response is 400 with message "count must
        // be positive".
        require(count > 0) { "count must be positive" }
        return ApiResponse(0, "OK", Ticket(1, concertId, request.holder, request.genre, count))
    }
}

@RestControllerAdvice
class TicketErrorHandler {
    @ExceptionHandler(IllegalArgumentException::class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    fun badRequest(e: IllegalArgumentException) = ApiResponse<Ticket>(400, e.message ?: "bad request")
}
