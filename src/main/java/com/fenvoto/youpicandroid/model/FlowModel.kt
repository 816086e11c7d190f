/*
 * Caches one Flow per endpoint and option set, so repeated requests share a flow. delete and reset
 * act on every cached flow.
 */
package com.fenvoto.youpicandroid.model

class FlowModel {

    private val flows = HashMap<String, Flow>()

    /**
     * The key is the endpoint plus &name=value per option, in the given order, e.g. feed&a=1.
     * Reordered options make a separate flow.
     */
    fun forEndpoint(endpoint: String, vararg options: Pair<String, Any?>, authType: AuthType = AuthType.context): Flow =
            flows.getOrPut(endpoint + options.joinToString("") { "&${it.first}=${it.second}" }) {
                Flow(endpoint, authType, options = mapOf(*options))
            }

    fun delete(type: ElementType, id: Long) = flows.values.forEach { it.delete(type, id) }

    fun reset() = flows.clear()
}
