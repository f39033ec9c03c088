/*
 * Declares the client's HTTP calls for Retrofit: each suspend method maps to one path relative to
 * the base URL and must run in a coroutine. Path values fill the braced segments, query values
 * join the URL and request classes are sent as bodies. With Retrofit's suspend support, a non-2xx
 * reply is thrown as an exception instead of being returned.
 */
package app.inventory.android.data

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface InventoryApi {
    @GET("api/auth/me") suspend fun me(): MeResponse
    @GET("api/health") suspend fun health(): HealthResponse
    @GET("api/tenants/{slug}") suspend fun tenant(@Path("slug") slug: String): TenantResponse
    /**
     * Retrofit drops a null q, so list() fetches api/products with no filter.
     */
    @GET("api/products") suspend fun list(@Query("q") q: String? = null): ProductListResponse

    @POST("api/auth/branches") suspend fun branches(@Body b: BranchesRequest): BranchesListResponse

    @GET("api/branches") suspend fun assignableBranches(): BranchesListResponse

    // Catalogue lookups by barcode or search text
    @GET("api/catalog/barcode/{barcode}") suspend fun catalogByBarcode(@Path("barcode") barcode: String): CatalogLookupResponse
    /**
     * With the default limit, catalogSearch("milk") requests api/catalog/search?q=milk&limit=10.
     */
    @GET("api/catalog/search") suspend fun catalogSearch(@Query("q") q: String, @Query("limit") limit: Int = 10): CatalogSearchResponse
    @GET("api/scan/{barcode}") suspend fun scan(@Path("barcode") barcode: String): ScanResponse
    @GET("api/products/barcode/{barcode}") suspend fun byBarcode(@Path("barcode") barcode: String): ProductResponse
    /**
     * min is a non-null Int, so reorder() still sends min=0 rather than omitting it.
     */
    @GET("api/reorder") suspend fun reorder(@Query("min") min: Int = 0): ProductListResponse
    @POST("api/products") suspend fun create(@Body body: UpsertRequest): ProductResponse
    /**
     * Shares UpsertRequest with create, and the barcode in the path selects which product is
     * patched.
     */
    @PATCH("api/products/{barcode}") suspend fun update(@Path("barcode") barcode: String, @Body body: UpsertRequest): ProductResponse

    // Stock counts
    @GET("api/counts") suspend fun counts(): CountListResponse
    @POST("api/counts") suspend fun startCount(@Body b: CountStartRequest): CountResponse
    @GET("api/counts/{id}") suspend fun count(@Path("id") id: String): CountResponse
    @POST("api/counts/{id}/items") suspend fun countItem(@Path("id") id: String, @Body b: CountItemRequest): CountResponse
    /**
     * Apply and cancel carry no body, so the count is chosen only by the id segment.
     */
    @POST("api/counts/{id}/apply") suspend fun applyCount(@Path("id") id: String): CountResponse
    @POST("api/counts/{id}/cancel") suspend fun cancelCount(@Path("id") id: String): CountResponse

    // User management + permissions
    @GET("api/users") suspend fun users(): UserListResponse
    @POST("api/users") suspend fun createUser(@Body b: CreateUserRequest): UserResponse
    @PATCH("api/users/{id}") suspend fun updateUser(@Path("id") id: String, @Body b: UpdateUserRequest): UserResponse
    /**
     * With a Unit result, the reply body is discarded and only a failed call throws.
     */
    @DELETE("api/users/{id}") suspend fun deleteUser(@Path("id") id: String)
    @GET("api/users/{id}/permissions") suspend fun userPermissions(@Path("id") id: String): PermissionListResponse
    @PUT("api/users/{id}/permissions") suspend fun setUserPermissions(@Path("id") id: String, @Body b: PermissionUpdateRequest): PermissionListResponse

    @POST("api/auth/login") suspend fun login(@Body b: LoginRequest): LoginResponse
    @POST("api/auth/logout") suspend fun logout()
}
