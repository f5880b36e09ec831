/*
 * Builds a standalone MockMvc around a single controller before each JUnit test, adding an
 * optional controller advice and the REST Docs configuration so that subclasses can send
 * documented requests. Subclasses supply the controller and advice through the open properties.
 */
package com.briretix.rest.docs

import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.boot.test.autoconfigure.restdocs.AutoConfigureRestDocs
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.restdocs.RestDocumentationContextProvider
import org.springframework.restdocs.RestDocumentationExtension
import org.springframework.restdocs.mockmvc.MockMvcRestDocumentation
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.setup.MockMvcBuilders
import org.springframework.test.web.servlet.setup.StandaloneMockMvcBuilder

@AutoConfigureMockMvc
@AutoConfigureRestDocs
@ExtendWith(RestDocumentationExtension::class)
open class BaseMvcTest {
    open lateinit var mockMvc: MockMvc

    /**
     * This must be assigned before setUp runs, or reading this lateinit property throws.
     */
    open lateinit var baseController: Any
    /**
     * When this is null, listOfNotNull yields an empty array, so no controller advice is
     * registered.
     */
    open var errorHandler: Any? = null

    @BeforeEach
    open fun setUp(restDocumentationContextProvider: RestDocumentationContextProvider) {
        // This is rebuilt before every test, so each test gets a MockMvc tied to its own
        // documentation context.
        mockMvc = MockMvcBuilders.standaloneSetup(baseController)
            .setControllerAdvice(*listOfNotNull(errorHandler).toTypedArray())
            .apply<StandaloneMockMvcBuilder>(
                MockMvcRestDocumentation.documentationConfiguration(restDocumentationContextProvider)
            )
            .build()
    }
}
