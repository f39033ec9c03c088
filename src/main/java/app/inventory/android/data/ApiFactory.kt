package app.inventory.android.data

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Arma el cliente de [InventoryApi] para un server. */
object ApiFactory {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Cliente contra [baseUrl] (con o sin barra final: se agrega, porque las rutas de
     * [InventoryApi] son relativas). [token] se consulta en cada pedido y, si hay, viaja como
     * `Authorization: Bearer`. Los timeouts van en segundos.
     */
    fun create(
        baseUrl: String,
        connectTimeout: Long = 10L,
        readTimeout: Long = 20L,
        token: () -> String?,
    ): InventoryApi {
        val client = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val t = token()
                val request = chain.request()
                chain.proceed(
                    if (t.isNullOrBlank()) request
                    else request.newBuilder().header("Authorization", "Bearer $t").build(),
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(InventoryApi::class.java)
    }
}
