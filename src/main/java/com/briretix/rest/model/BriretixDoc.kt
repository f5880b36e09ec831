/*
 * Builds Spring REST Docs result handlers, via the restdocs-api-spec wrapper, that describe one
 * API call as a single resource snippet. A caller fills a BriretixDoc with identifiers, schemas,
 * headers, parameter lists and instances of the request body, response wrapper and response data
 * types. It may then adjust fields through the update methods, which change this same object and
 * return it for chaining. Last, it calls generateDocumentation or failedDocumentation. Both go
 * through buildResourceSnippet, which turns each BriretixParam array into field or parameter
 * descriptors; the failure path documents only the wrapper fields.
 */
package com.briretix.rest.model

import com.epages.restdocs.apispec.ConstrainedFields
import com.epages.restdocs.apispec.FieldDescriptors
import com.epages.restdocs.apispec.MockMvcRestDocumentationWrapper.document
import com.epages.restdocs.apispec.ParameterDescriptorWithType
import com.epages.restdocs.apispec.ResourceDocumentation.fields
import com.epages.restdocs.apispec.ResourceDocumentation.headerWithName
import com.epages.restdocs.apispec.ResourceDocumentation.parameterWithName
import com.epages.restdocs.apispec.ResourceDocumentation.resource
import com.epages.restdocs.apispec.ResourceSnippet
import com.epages.restdocs.apispec.ResourceSnippetParameters
import com.epages.restdocs.apispec.Schema.Companion.schema

import org.springframework.restdocs.mockmvc.RestDocumentationResultHandler
import org.springframework.restdocs.payload.FieldDescriptor

/**
 * P, W and D are taken as instances, not Class objects, because every descriptor builder reads the
 * runtime class from the value it is given. equals and hashCode are written by hand so that array
 * properties are compared by content.
 */
data class BriretixDoc<P, W : Any, D>(
    val identifier: String,
    var failedIdentifier: String,
    val tagList: Array<String> = emptyArray(),
    val summary: String,
    val description: String,
    var requestSchema: String,
    var requestHeaders: Array<ResponseHeader>? = null,
    var requestPathParams: Array<BriretixParam>? = null,
    var requestQueryParams: Array<BriretixParam>? = null,
    var requestBodyClazz: P? = null,
    var requestBodyParams: Array<BriretixParam>? = null,

    // default response structure 만들기 위한 필드 (최대한 보기 편하게 보여주기 위해 overloading도 고려)
    // Wrapper 클래스 제너릭으로 가져오기
    var responseSchema: String,
    var responseHeaders: Array<ResponseHeader>? = null,
    var wrapperClazz: W,
    var wrapperBriretixParams: Array<BriretixParam>,

    // Response Body 에 data field가 존재하면, 그 데이터 필드 제너릭 정보
    var responseDataClazz: D? = null,
    var responseDataParams: Array<BriretixParam>? = null
) {

    /**
     * Success variant: stored under identifier, with data fields added to the wrapper fields when
     * both responseDataClazz and responseDataParams are set.
     */
    fun generateDocumentation(): RestDocumentationResultHandler = document(
        identifier = identifier,
        snippets = buildResourceSnippet(this, false)
    )

    /**
     * Failure variant: stored under failedIdentifier and documents the wrapper fields only, so the
     * data part of a success response is not expected here.
     */
    fun failedDocumentation(): RestDocumentationResultHandler = document(
        identifier = failedIdentifier,
        snippets = buildResourceSnippet(this, true)
    )

    /**
     * Each update method assigns the field on this instance and returns it instead of a copy, so
     * every holder of the same object sees the change.
     */
    fun updateWrapperParams(newParams: Array<BriretixParam>): BriretixDoc<P, W, D> {
        this.wrapperBriretixParams = newParams
        return this
    }

    fun updateRequestSchema(newSchema: String): BriretixDoc<P, W, D> {
        this.requestSchema = newSchema
        return this
    }

    fun updateResponseSchema(newSchema: String): BriretixDoc<P, W, D> {
        this.responseSchema = newSchema
        return this
    }

    fun updateRequestHeaders(newHeaders: Array<ResponseHeader>): BriretixDoc<P, W, D> {
        this.requestHeaders = newHeaders
        return this
    }


    fun updateResponseHeaders(newHeaders: Array<ResponseHeader>): BriretixDoc<P, W, D> {
        this.responseHeaders = newHeaders
        return this
    }

    fun updateRequestPathParams(newParams: Array<BriretixParam>): BriretixDoc<P, W, D> {
        this.requestPathParams = newParams
        return this
    }

    fun updateRequestQueryParams(newParams: Array<BriretixParam>): BriretixDoc<P, W, D> {
        this.requestQueryParams = newParams
        return this
    }

    fun updateRequestBodyParams(newParams: Array<BriretixParam>): BriretixDoc<P, W, D> {
        this.requestBodyParams = newParams
        return this
    }

    fun updateResponseDataParams(newParams: Array<BriretixParam>): BriretixDoc<P, W, D> {
        this.responseDataParams = newParams
        return this
    }

    /**
     * Gives the failure snippet its own name so that it does not overwrite the success snippet
     * written under identifier.
     */
    fun updateFailedIdentifier(failedIdentifier: String): BriretixDoc<P, W, D> {
        this.failedIdentifier = failedIdentifier
        return this
    }

    /**
     * For an enum param that has an enumClass, the given description is replaced by the constant
     * names; an enum with A and B is described as "A, B". isOptional marks the field optional.
     */
    private fun createOptionalFieldDescriptor(fields: ConstrainedFields, briretixParam: BriretixParam): FieldDescriptor {
        val desc = if (briretixParam.isEnum && briretixParam.enumClass != null) {
            enumFieldDescriptor(briretixParam.enumClass)
        } else briretixParam.description

        return fields.withPath(briretixParam.name).description(desc).let {
            if (briretixParam.isOptional) it.optional() else it
        }
    }

    /**
     * Same rules as for fields, but builds a parameter descriptor; it serves both path and query
     * parameters.
     */
    private fun createOptionalPathDescriptor(pathParam: BriretixParam): ParameterDescriptorWithType {
        val desc = if (pathParam.isEnum && pathParam.enumClass != null) {
            enumFieldDescriptor(pathParam.enumClass)
        } else pathParam.description

        return parameterWithName(pathParam.name).description(desc).let {
            if (pathParam.isOptional) it.optional() else it
        }
    }

    private fun <T : Any> createFieldDescriptorsForRequest(
        clazz: T,
        briretixParams: Array<BriretixParam>
    ): FieldDescriptors {

        // ConstrainedFields is tied to the runtime class of the body instance, and each param name
        // becomes a field path on it.
        val fields = ConstrainedFields(clazz::class.java)
        val descriptors = briretixParams.map { briretixParam ->
            createOptionalFieldDescriptor(fields, briretixParam)
        }.toTypedArray()
        return fields(*descriptors)
    }

    private fun createParamDescriptorsForRequest(
        pathParam: Array<BriretixParam>
    ): Array<ParameterDescriptorWithType> {
        // Keeps input order; an empty array gives an empty descriptor array.
        return pathParam.map { createOptionalPathDescriptor(it) }.toTypedArray()
    }

    private fun <T: Any> createFieldDescriptorsForResponse(
        clazz: T,
        briretixParams: Array<BriretixParam>
    ): FieldDescriptors {

        // Delegates with no data part. T fills both type arguments only because the data type has
        // no value here.
        return createFieldDescriptorsForResponse<T, T>(clazz, briretixParams, null, null)
    }

    private fun <T: Any, D> createFieldDescriptorsForResponse(
        clazz: T,
        briretixParams: Array<BriretixParam>,
        dataClazz: D? = null,
        dataBriretixParams: Array<BriretixParam>? = null
    ): FieldDescriptors {

        // Wrapper fields come first, built against the wrapper instance's runtime class.
        val fields = ConstrainedFields(clazz::class.java)
        val fieldDescriptors = briretixParams.map { briretixParam ->
            createOptionalFieldDescriptor(fields, briretixParam)
        }.toTypedArray()

        // The data part is added only when both the data instance and its params are non-null; if
        // either is missing, it is skipped without error.
        if (dataClazz != null && dataBriretixParams != null) {
            val dataField = ConstrainedFields(dataClazz::class.java)
            // No prefix is added to data param names, so each name is used as its full path in the
            // response body, against the data class's constraints.
            val dataFieldDescriptors = dataBriretixParams.map { briretixParam ->
                createOptionalFieldDescriptor(dataField, briretixParam)
            }.toTypedArray()
            // Wrapper and data descriptors are merged into one FieldDescriptors, so the response
            // has a single field list.
            return fields(*fieldDescriptors, *dataFieldDescriptors)
        }

        return fields(*fieldDescriptors)

    }


    /**
     * Each section stays null when its source array is null. Request fields need both the body
     * instance and its params.
     */
    private fun buildResourceSnippet(doc: BriretixDoc<*, *, *>, isFailed: Boolean): Array<ResourceSnippet> {
        val requestFields = doc.requestBodyClazz?.let { clazz ->
            doc.requestBodyParams?.let { params ->
                doc.createFieldDescriptorsForRequest(clazz, params)
            }
        }
        val pathParameters = doc.requestPathParams?.let { params ->
            doc.createParamDescriptorsForRequest(params)
        }
        val queryParameters = doc.requestQueryParams?.let { params ->
            doc.createParamDescriptorsForRequest(params)
        }

        // isFailed only changes the response fields; request parts, headers and schemas are the
        // same for both variants.
        val responseFields = if (isFailed) {
            doc.createFieldDescriptorsForResponse(
                doc.wrapperClazz,
                doc.wrapperBriretixParams
            )
        } else {
            doc.createFieldDescriptorsForResponse(
                doc.wrapperClazz,
                doc.wrapperBriretixParams,
                doc.responseDataClazz,
                doc.responseDataParams
            )
        }

        // Request headers use the ResponseHeader type too; only name and description are read.
        val requestHeadersList = doc.requestHeaders?.map { responseHeader ->
            headerWithName(responseHeader.name).description(responseHeader.description)
        }

        val responseHeadersList = doc.responseHeaders?.map { responseHeader ->
            headerWithName(responseHeader.name).description(responseHeader.description)
        }

        // Returns a one-element array, so each documented call gives exactly one resource snippet.
        return arrayOf(
            resource(ResourceSnippetParameters.builder().apply {
                description(doc.description).summary(doc.summary)
                requestSchema(schema(doc.requestSchema))
                responseSchema(schema(doc.responseSchema))

                // 테스트 통과해도 swagger api 문서에서 lock 뜨도록 모두 private으로 설정
                privateResource(true)

                // default response structure 만들기 위해 초기 response fields 필드 설정
                responseFields(responseFields)

                // Null sections are left out entirely instead of being passed to the builder.
                requestHeadersList?.let { requestHeaders(it) }
                requestFields?.let { requestFields(it) }
                responseHeadersList?.let { responseHeaders(it) }
                // Path and query descriptors are spread because the builder takes them as varargs.
                pathParameters?.let { pathParameters(*it) }
                queryParameters?.let { queryParameters(*it) }

                // tag feature
                tags(*doc.tagList)
            }.build())
        )
    }

    /**
     * Joins constant names (name, not toString) in declaration order, using ", " as the separator.
     */
    private fun <T: Enum<T>> enumFieldDescriptor(c: Class<T>): String {
        return c.enumConstants.joinToString(", ") { it.name }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check ignores generic arguments, which are erased at runtime.
        if (javaClass != other?.javaClass) return false

        other as BriretixDoc<*, *, *>

        // tagList, requestHeaders, requestPathParams and requestQueryParams are not compared, so
        // docs that differ only in these are equal.
        if (identifier != other.identifier) return false
        if (failedIdentifier != other.failedIdentifier) return false
        if (summary != other.summary) return false
        if (description != other.description) return false
        if (requestBodyClazz != other.requestBodyClazz) return false
        if (!requestBodyParams.contentEquals(other.requestBodyParams)) return false
        if (requestSchema != other.requestSchema) return false
        if (wrapperClazz != other.wrapperClazz) return false
        if (!wrapperBriretixParams.contentEquals(other.wrapperBriretixParams)) return false
        if (responseSchema != other.responseSchema) return false
        if (!responseHeaders.contentEquals(other.responseHeaders)) return false
        if (responseDataClazz != other.responseDataClazz) return false
        // Null and non-null responseDataParams are never equal; two nulls match.
        if (responseDataParams != null) {
            if (other.responseDataParams == null) return false
            if (!responseDataParams.contentEquals(other.responseDataParams)) return false
        } else if (other.responseDataParams != null) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals with the usual 31 multiplier. A null array adds 0.
        // Because the update methods mutate these fields, the hash changes if an update is made
        // after the doc is put in a hash-based collection.
        var result = identifier.hashCode()
        result = 31 * result + failedIdentifier.hashCode()
        result = 31 * result + summary.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (requestBodyClazz?.hashCode() ?: 0)
        result = 31 * result + requestBodyParams.contentHashCode()
        result = 31 * result + requestSchema.hashCode()
        result = 31 * result + wrapperClazz.hashCode()
        result = 31 * result + wrapperBriretixParams.contentHashCode()
        result = 31 * result + responseSchema.hashCode()
        result = 31 * result + responseHeaders.contentHashCode()
        result = 31 * result + (responseDataClazz?.hashCode() ?: 0)
        result = 31 * result + (responseDataParams?.contentHashCode() ?: 0)
        return result
    }
}
