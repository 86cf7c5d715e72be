package app.talnoto.core.data.license

/**
 * Все значения лицензии в одном месте — смена цены,
 * ссылки покупки или продукта правится ТУТ, логика не трогается
 */
data class LicenseConfig(
    val productId: String,
    val buyUrl: String,
    val priceLabel: String,
    val maxDevices: Int = 3,
    val trialDays: Int = 14,
)
