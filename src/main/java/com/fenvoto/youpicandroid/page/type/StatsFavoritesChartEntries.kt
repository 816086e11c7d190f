/*
 * Maps each StatEntry to a ChartEntry of its name and favorites value, keeping order.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.StatEntry

internal object StatsFavoritesChartEntries : (List<StatEntry>)->List<ChartEntry> {
    override fun invoke(data: List<StatEntry>): List<ChartEntry> = data.map { ChartEntry(it.name, it.favorites) }
}
