package com.veltabex.app.ui.screens.boosted

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.veltabex.app.data.repository.BoostRepository
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Sorting happens before groupBy, so months come out newest first and each month's tracks stay
 * newest first. Labels include the year, so the same month in different years forms separate
 * groups.
 */
class BoostedViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = BoostRepository.getInstance(application)

    /** Formats an epoch-ms timestamp to "March 2024" style month labels. */
    private val monthFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())
        .withZone(ZoneId.systemDefault())

    /**
     * Boosts grouped by "Month Year" label, most recent month first.
     * LinkedHashMap preserves insertion order; groupBy returns a LinkedHashMap.
     */
    val groupedBoosts: Flow<List<BoostedMonth>> = repository.boosts.map { boosts ->
        boosts
            .sortedByDescending { it.boostedAtMs }
            .groupBy { monthFormatter.format(Instant.ofEpochMilli(it.boostedAtMs)) }
            .map { (label, items) -> BoostedMonth(label, items) }
    }
}
