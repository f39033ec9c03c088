/*
 * Serializable wrapper whose tenant key is required, having no default value.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class TenantResponse(val tenant: Tenant)
