package app.inventory.android.data

/** Da de alta al operador con su scope de sucursales; un email en blanco se envía como null. */
internal suspend fun createUserCall(
    api: InventoryApi,
    name: String,
    pin: String,
    email: String?,
    branches: List<String>,
): UserResponse =
    api.createUser(
        CreateUserRequest(
            name = name,
            pin = pin,
            email = email?.trim()?.takeIf { it.isNotBlank() },
            branches = branches,
        ),
    )
