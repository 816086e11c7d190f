// Stand-in for the store's billing: a purchase of a plan's product id (Plan.monthlyId/yearlyId) is declined unless a test approved that one purchase
package billing

object Billing {
    private val approved = HashSet<String>()

    fun approve(productId: String) {
        approved += productId
    }

    fun purchase(productId: String, done: (paid: Boolean) -> Unit) = done(approved.remove(productId))
}
